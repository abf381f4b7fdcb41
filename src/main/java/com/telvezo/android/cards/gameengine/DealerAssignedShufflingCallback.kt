/*
 * Forwards each invocation to GameManager.shuffledCompletedProceedWithSmallStocksCreationsPhase,
 * with no other work.
 */
package com.telvezo.android.cards.gameengine

internal object DealerAssignedShufflingCallback: () -> Unit {
    override fun invoke() {
        GameManager.shuffledCompletedProceedWithSmallStocksCreationsPhase()
    }
}
