/*
 * Forwards each invocation to GameManager.passTurnToNextPlayer, with no arguments and no further
 * work.
 */
package com.telvezo.android.cards.gameengine

internal object ExecutePassTurnCallback: () -> Unit {
    override fun invoke() {
        GameManager.passTurnToNextPlayer()
    }
}
