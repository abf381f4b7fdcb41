/*
 * Stateless callback that proceeds, through the game manager, to dealer assignment.
 */
package com.telvezo.android.cards.gameengine

internal object StartNextMatchAction : () -> Unit {

    override operator fun invoke() {

        GameManager.playersMatchingCompletedProceedWithDealerAssignmentPhase()
    }
}
