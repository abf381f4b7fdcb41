// Stand-in for Google Play Billing Library 4 (com.android.billingclient:billing): a call's result.
package com.android.billingclient.api

class BillingResult internal constructor(val responseCode: Int)
