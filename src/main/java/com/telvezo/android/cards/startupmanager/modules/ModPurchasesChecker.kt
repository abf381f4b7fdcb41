package com.telvezo.android.cards.startupmanager.modules

import android.content.Context
import com.telvezo.android.cards.App

/** The persisted entitlement of the in-app product that turns off all ads. */
object ModPurchasesChecker {
    private const val turnOffAllAdsPurchasedKey = "turnOffAllAdsPurchased"

    private val preferences
        get() = App.context.getSharedPreferences("ModPurchasesChecker", Context.MODE_PRIVATE)

    private var impossibleToLoadPurchaseProducts = false

    /** True when the product is owned. */
    fun turnOffAllAdsPurchased(): Boolean = preferences.getBoolean(turnOffAllAdsPurchasedKey, false)

    fun purchasesCompletedSetTurnOffAllAdsPurchased() {
        preferences.edit().putBoolean(turnOffAllAdsPurchasedKey, true).apply()
    }

    /** Records that the products could not be loaded, so [hidePurchaseInterface] turns true. */
    fun setImpossibleToLoadPurchaseProductsHidePurchaseInterface() {
        impossibleToLoadPurchaseProducts = true
    }

    /** True when the buy/restore button must be hidden: the product is owned or could not be loaded. */
    fun hidePurchaseInterface(): Boolean = impossibleToLoadPurchaseProducts || turnOffAllAdsPurchased()
}
