package com.telvezo.android.cards.gameengine

/**
 * Intentionally does nothing; a distinct object from UndoToPreviousMoveNoOpCallback, so identity tells
 * them apart.
 */
internal object UndoToTurnBeginNoOpCallback : () -> Unit {

    override operator fun invoke() = Unit
}
