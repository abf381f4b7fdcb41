/*
 * Starts suspension through the game manager's move-cards-to-pack step, wrapping the given
 * completion in SuspendGameCompletedAction as that step's callback.
 */
package com.telvezo.android.cards.gameengine

internal class SuspendGameAction(private val completion: () -> Unit) : () -> Unit {

    override operator fun invoke() {

        GameManager.moveAllCardsToPackAndSetModelInStatusDestroying(SuspendGameCompletedAction(completion))
    }
}
