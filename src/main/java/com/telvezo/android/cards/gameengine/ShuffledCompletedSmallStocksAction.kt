/*
 * Stateless callback that calls the game manager's step following small-stock creation.
 */
package com.telvezo.android.cards.gameengine

internal object ShuffledCompletedSmallStocksAction : () -> Unit {

    override operator fun invoke() {

        GameManager.smallStocksCreationCompletedProceedWithCardsDistributionPhase()
    }
}
