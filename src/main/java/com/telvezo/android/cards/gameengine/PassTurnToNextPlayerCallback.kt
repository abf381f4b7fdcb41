/*
 * Passes the mover captured at construction to GameManager.buildAndExecuteMovesGenerator each time
 * it is invoked.
 */
package com.telvezo.android.cards.gameengine

internal class PassTurnToNextPlayerCallback(private val mover: String): () -> Unit {
    override fun invoke() {
        GameManager.buildAndExecuteMovesGenerator(mover)
    }
}
