/*
 * Callback whose invoke does nothing, for places where an action is required.
 */
package com.telvezo.android.cards.gui.menu

internal object ExecuteEventualPostStartupNoOpAction : () -> Unit {
    override fun invoke() {

    }
}
