/*
 * Forwards each invocation to GameManager.stockPlacedProceedByBuildingEventualDiscardPilePhase and
 * adds no logic of its own.
 */
package com.telvezo.android.cards.gameengine

internal object DistributionCompletedCallback: () -> Unit {
    override fun invoke() {
        GameManager.stockPlacedProceedByBuildingEventualDiscardPilePhase()
    }
}
