/*
 * Thin wrapper used by SuspendGameAction; invoking it just runs the stored completion.
 */
package com.telvezo.android.cards.gameengine

internal class SuspendGameCompletedAction(private val completion: () -> Unit) : () -> Unit {

    override operator fun invoke() {

        completion()
    }
}
