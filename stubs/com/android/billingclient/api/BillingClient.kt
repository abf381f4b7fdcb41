// Stand-in for Google Play Billing Library 4 (com.android.billingclient:billing): BillingClient
// and its builder, with only the members the app calls. It connects at once and answers UNPAID:
// no product is owned unless a test adds its id to BillingClient.ownedProducts. Listeners are
// called back on the main looper.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val purchasesUpdatedListener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_ALREADY_OWNED = 7
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun enablePendingPurchases(): Builder = this

        fun build(): BillingClient = BillingClient(checkNotNull(listener) { "Please provide a valid listener for purchases updates." })
    }

    fun startConnection(listener: BillingClientStateListener) {
        post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), params.skus.map { SkuDetails(it, params.skuType) }.toMutableList()) }
    }

    /** The purchase screen: the product is bought only if a test has made it owned; otherwise the user cancels. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val sku = params.skuDetails.sku
        if (sku in ownedProducts) {
            post { purchasesUpdatedListener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(Purchase(sku))) }
        } else {
            post { purchasesUpdatedListener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        post { listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK)) }
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), ownedProducts.map { Purchase(it) }.toMutableList()) }
    }

    private fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        /** Product ids owned by this device's account; empty unless a test adds one. */
        val ownedProducts: MutableSet<String> = mutableSetOf()

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }
}
