/*
 * Takes a Boolean argument and ignores it, so invoking it has no effect.
 */
package com.telvezo.android.cards.gameengine

internal object ChangeStatusToGameCompletedCallback: (Boolean) -> Unit {
    override fun invoke(eventuallyRenderUpdatedStockAndDiscardPile: Boolean) { }
}
