/*
 * Does nothing when invoked, for places where a hide-wait action is required.
 */
package com.telvezo.android.cards.gui.menu

internal object HideWaitPleaseViewNoOpAction : () -> Unit {
    override fun invoke() {

    }
}
