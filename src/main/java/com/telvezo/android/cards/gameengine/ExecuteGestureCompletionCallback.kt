/*
 * Wraps the function passed to its constructor and runs that function unchanged each time this
 * callback is invoked.
 */
package com.telvezo.android.cards.gameengine

internal class ExecuteGestureCompletionCallback(private val humanPlayerOnThisDeviceGestureCompletion: () -> Unit) : () -> Unit {
    override fun invoke() {
        humanPlayerOnThisDeviceGestureCompletion()
    }
}
