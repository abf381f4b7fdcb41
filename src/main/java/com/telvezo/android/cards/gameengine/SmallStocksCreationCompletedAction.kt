/*
 * Stateless callback that invokes the game manager's distribution-completed, stock-placing step.
 */
package com.telvezo.android.cards.gameengine

internal object SmallStocksCreationCompletedAction : () -> Unit {

    override fun invoke() {

        GameManager.distributionCompletedProceedByPlacingStock()
    }
}
