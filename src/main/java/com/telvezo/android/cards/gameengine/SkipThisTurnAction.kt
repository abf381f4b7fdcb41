/*
 * Stateless callback delegating to the game manager's private turn-skipping step.
 */
package com.telvezo.android.cards.gameengine

internal object SkipThisTurnAction : () -> Unit {

    override operator fun invoke() {

        GameManager.privateSkipThisTurnPassingControlToNextPlayer()
    }
}
