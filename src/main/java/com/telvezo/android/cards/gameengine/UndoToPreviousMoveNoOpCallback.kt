package com.telvezo.android.cards.gameengine

/**
 * Intentionally does nothing; a distinct object from UndoToTurnBeginNoOpCallback, so identity tells
 * them apart.
 */
internal object UndoToPreviousMoveNoOpCallback : () -> Unit {

    override operator fun invoke() = Unit
}
