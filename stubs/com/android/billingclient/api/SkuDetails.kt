// Stand-in for Google Play Billing Library 4 (com.android.billingclient:billing): a product's
// details, SkuDetailsParams to ask for them, and the purchase and acknowledgement parameters.
package com.android.billingclient.api

class SkuDetails internal constructor(val sku: String, val type: String)

class SkuDetailsParams private constructor(val skus: List<String>, val skuType: String) {
    class Builder internal constructor() {
        private var skus: List<String> = listOf()
        private var skuType: String = BillingClient.SkuType.INAPP

        fun setSkusList(skusList: List<String>): Builder {
            skus = skusList.toList()
            return this
        }

        fun setType(type: String): Builder {
            skuType = type
            return this
        }

        /**
         * Unlike the Play Billing Library, whose build throws IllegalArgumentException when the
         * SKU list or type was never set, this build accepts an empty list and the INAPP type.
         */
        fun build(): SkuDetailsParams = SkuDetailsParams(skus, skuType)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder {
            this.skuDetails = skuDetails
            return this
        }

        fun build(): BillingFlowParams = BillingFlowParams(checkNotNull(skuDetails))
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken: String? = null

        fun setPurchaseToken(purchaseToken: String): Builder {
            this.purchaseToken = purchaseToken
            return this
        }

        fun build(): AcknowledgePurchaseParams = AcknowledgePurchaseParams(checkNotNull(purchaseToken))
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
