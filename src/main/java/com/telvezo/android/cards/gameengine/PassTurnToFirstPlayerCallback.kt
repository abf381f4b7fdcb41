/*
 * Calls GameManager.buildAndExecuteMovesGenerator with the player ID stored when this callback was
 * created.
 */
package com.telvezo.android.cards.gameengine

internal class PassTurnToFirstPlayerCallback(private val moverPlayerID: String): () -> Unit {
    override fun invoke() {
        GameManager.buildAndExecuteMovesGenerator(moverPlayerID)
    }
}
