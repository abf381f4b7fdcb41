package com.telvezo.android.cards.gameengine

/**
 * Passes the turn to the first player after the dealer phase.
 */
internal object StockPlacedPassTurnAction : () -> Unit {

    override operator fun invoke() {

        // Runs once the stock is placed, ending the dealer phase for play.
        GameManager.passTurnToFirstPlayerAfterDealerPhase()
    }
}
