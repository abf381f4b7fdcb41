/*
 * An empty callback with no arguments; invoking it does no work.
 */
package com.telvezo.android.cards.gameengine

internal object ExecuteNoOpCallback9: () -> Unit {
    override fun invoke() { }
}
