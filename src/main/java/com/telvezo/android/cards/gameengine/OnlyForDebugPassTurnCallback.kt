/*
 * Forwards each invocation to GameManager.buildAndExecuteMovesGenerator with the mover ID captured
 * at construction.
 */
package com.telvezo.android.cards.gameengine

internal class OnlyForDebugPassTurnCallback(private val mover: String): () -> Unit {
    override fun invoke() {
        GameManager.buildAndExecuteMovesGenerator(mover)
    }
}
