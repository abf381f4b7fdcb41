/*
 * Calls two GameManager steps in a fixed order: dealerAssignedProceedWithShufflingPhase first,
 * then informPlayerAboutThePresenceOfAutomatasInOnlineGameIfNecessary.
 */
package com.telvezo.android.cards.gameengine

internal object PlayersMatchingCompletedCallback: () -> Unit {
    override fun invoke() {
        GameManager.dealerAssignedProceedWithShufflingPhase()
        GameManager.informPlayerAboutThePresenceOfAutomatasInOnlineGameIfNecessary()
    }
}
