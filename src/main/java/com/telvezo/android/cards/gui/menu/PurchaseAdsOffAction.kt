/*
 * Starts the remove-ads purchase with the fragment's activity and context and a no-op callback;
 * both require calls throw if the fragment is detached.
 */
package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.startupmanager.modules.ModPurchaser

internal class PurchaseAdsOffAction(
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        val purchaser = ModPurchaser
        purchaser.purchaseToTurnOffAllAdsIfPossibleAndNecessary(fragment.requireActivity(), fragment.requireContext(), PurchaseNoOpAction)
    }
}
