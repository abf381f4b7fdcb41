/*
 * Callback whose invoke does nothing; it is handed to the ads-off purchase.
 */
package com.telvezo.android.cards.gui.menu

internal object PurchaseNoOpAction : () -> Unit {
    override fun invoke() {

    }
}
