/*
 * Forwards each invocation to GameManager.playersMatchingCompletedProceedWithDealerAssignmentPhase
 * and does nothing else.
 */
package com.telvezo.android.cards.gameengine

internal object CommonMatchingPhaseCompletedCallback: () -> Unit {
    override fun invoke() {
        GameManager.playersMatchingCompletedProceedWithDealerAssignmentPhase()
    }
}
