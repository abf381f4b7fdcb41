package com.telvezo.android.cards.gameengine

/**
 * Intentionally does nothing; a distinct object from UpdateGameModelNoOpFirst, so identity tells
 * them apart.
 */
internal object UpdateGameModelNoOpSecond : () -> Unit {

    override operator fun invoke() = Unit
}
