package com.telvezo.android.cards.gameengine

/**
 * Runs once a restored game restarts, resuming play by passing the turn.
 */
internal object RestartedGameAfterRestoreCompletedAction : () -> Unit {

    override operator fun invoke() {

        GameManager.passTurnToNextPlayer()
    }
}
