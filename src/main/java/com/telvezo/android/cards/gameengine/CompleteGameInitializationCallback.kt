/*
 * Calls the same GameManager method as CommonMatchingPhaseCompletedCallback and adds nothing of
 * its own.
 */
package com.telvezo.android.cards.gameengine

internal object CompleteGameInitializationCallback: () -> Unit {
    override fun invoke() {
        GameManager.playersMatchingCompletedProceedWithDealerAssignmentPhase()
    }
}
