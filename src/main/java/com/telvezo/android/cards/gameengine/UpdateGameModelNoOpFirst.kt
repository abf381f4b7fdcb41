package com.telvezo.android.cards.gameengine

/**
 * Intentionally does nothing; a distinct object from UpdateGameModelNoOpSecond, so identity tells
 * them apart.
 */
internal object UpdateGameModelNoOpFirst : () -> Unit {

    override operator fun invoke() = Unit
}
