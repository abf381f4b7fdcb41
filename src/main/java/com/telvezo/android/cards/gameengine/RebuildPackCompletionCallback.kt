/*
 * Wraps a completion function and calls it, unchanged, each time it is invoked.
 */
package com.telvezo.android.cards.gameengine

internal class RebuildPackCompletionCallback(private val completion: () -> Unit): () -> Unit {
    override fun invoke() {
        completion()
    }
}
