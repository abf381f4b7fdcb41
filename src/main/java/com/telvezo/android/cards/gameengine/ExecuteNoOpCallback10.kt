/*
 * A callback with no arguments whose invoke body is empty, so calling it does nothing.
 */
package com.telvezo.android.cards.gameengine

internal object ExecuteNoOpCallback10: () -> Unit {
    override fun invoke() { }
}
