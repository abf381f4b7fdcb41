// Stand-in for Google Play Billing Library 4 (com.android.billingclient:billing): an owned
// product, with only the members the app reads.
package com.android.billingclient.api

class Purchase internal constructor(sku: String) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    val purchaseState: Int = PurchaseState.PURCHASED

    val skus: ArrayList<String> = arrayListOf(sku)

    val isAcknowledged: Boolean = true

    val purchaseToken: String = "standin-token-$sku"
}
