package com.telvezo.android.cards.startupmanager.modules

/** The persisted entitlement of the in-app product that turns off all ads. */
object ModPurchasesChecker {

    /** True when the product is owned. */
    fun turnOffAllAdsPurchased(): Boolean = TODO("services")

    fun purchasesCompletedSetTurnOffAllAdsPurchased() {
        TODO("services")
    }

    /** Records that the products could not be loaded, so [hidePurchaseInterface] turns true. */
    fun setImpossibleToLoadPurchaseProductsHidePurchaseInterface() {
        TODO("services")
    }

    /** True when the buy/restore button must be hidden. */
    fun hidePurchaseInterface(): Boolean = TODO("services")
}
