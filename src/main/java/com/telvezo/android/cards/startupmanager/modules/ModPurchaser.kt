/*
 * Sells and restores a single in-app product that turns off all ads, using the Play Billing
 * library. Setup is skipped when ModPurchasesChecker already reports the purchase. Otherwise it
 * connects, restores earlier purchases and loads the product's details, then reports the module
 * ready. A purchase is started by purchaseToTurnOffAllAdsIfPossibleAndNecessary, and its result
 * comes back through purchasesUpdatedListener into processResoponseCode. That method records
 * ownership, acknowledges purchases and runs the stored completion, which is shared state replaced
 * on every purchase request.
 */
package com.telvezo.android.cards.startupmanager.modules

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.telvezo.android.cards.App
import com.telvezo.android.cards.R
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import com.telvezo.android.cards.utils.CurrGame
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType

object ModPurchaser : StartupModule
{
    const val name = "ModPurchaser"

    private val DEBUG_TAG = ModPurchaser::class.java.simpleName

    // Null until loadQuerySkuDetails gets an OK, non-empty result. While it is null, no billing
    // flow can be launched.
    private var removeAdsSkuDetails: SkuDetails? = null

    // Replaced by each purchase request and run in the finally block of processResoponseCode, so
    // it runs once per listener callback. The default no-op keeps updates that arrive before any
    // request harmless.
    private var completion: () -> Unit = {}

    // Product ID built from the game ID, with a "_2" suffix only for Scala40. For example, gameID
    // "g1" outside Scala40 gives "andr_g1_fullversion".
    private fun turnOffAllAdsSku(): String
    {
        return if (CurrGame.isScala40()) "andr_" + CurrGame.gameID() + "_fullversion_2"
        else "andr_" + CurrGame.gameID() + "_fullversion"
    }

    // Receives every purchase update, including the result of launchBillingFlow.
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases -> processResoponseCode(billingResult.responseCode, purchases) }

    private lateinit var billingClient: BillingClient

    init
    {
        // Built on first access to the object, so App.context must already be set by then. Pending
        // purchases are enabled, but only the PURCHASED state is acted on later.
        billingClient = BillingClient.newBuilder(App.context).setListener(purchasesUpdatedListener).enablePendingPurchases().build()
    }

    override fun name() = ModPurchaser::class.java.simpleName

    override fun dependsOnModules(): List<String> = listOf(
            ModReachability::class.simpleName!!,
            ModSettings::class.simpleName!!,
            ModTokenAndRemoteSettingsLoader::class.simpleName!!,
            ModConstants::class.simpleName!!,
    )

    override fun willCallNotifyModuleNotReady()
    {
    }

    override fun willCallNotifyModuleReady()
    {
    }

    override fun ancestorNotReady(ancestor: StartupModule)
    {
    }

    override fun ancestorReady(ancestor: StartupModule)
    {
    }

    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false

    override fun reloadsPeriodicallyAfterTimeout(): Long? = null

    override fun setup(mode: SetupMode)
    {
        // Already owned, so the module is ready without connecting to billing.
        if (ModPurchasesChecker.turnOffAllAdsPurchased())
        {
            this.notifyModuleReady()
            return
        }

        billingClient.startConnection(object : BillingClientStateListener
        {
            override fun onBillingSetupFinished(billingResult: BillingResult)
            {
                if (billingResult.responseCode == BillingResponseCode.OK)
                {
                    // Both queries start together, but only loadQuerySkuDetails reports readiness,
                    // so the restore result may arrive after the module is ready.
                    loadEventualPreviousPurchases()
                    loadQuerySkuDetails()
                }
                else
                {
                    // A failed connection still reports ready so startup is not blocked.
                    // removeAdsSkuDetails stays null, so later purchase attempts only show the
                    // retry toast.
                    notifyModuleReady()
                }
            }

            override fun onBillingServiceDisconnected()
            {
            }
        })
    }

    internal fun loadQuerySkuDetails()
    {
        val skuList = ArrayList<String>()
        skuList.add(turnOffAllAdsSku())
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

        // Asks for the single INAPP product and keeps only the first entry returned.
        billingClient.querySkuDetailsAsync(params.build())
        { billingResult, skuDetailsList ->
            if ((billingResult.responseCode == BillingResponseCode.OK) && (!skuDetailsList.isNullOrEmpty()))
            {
                removeAdsSkuDetails = skuDetailsList.first()
            }
            else
            {
                // An error or an empty list hides the purchase interface and posts an update.
                this.setImpossibileToLoadProducts()
            }

            // Readiness is reported on success and on failure alike.
            this.notifyModuleReady()
        }
    }

    // The completion runs at once when the product is already owned or its details are missing.
    // Otherwise it runs later, when processResoponseCode handles the billing result.
    fun purchaseToTurnOffAllAdsIfPossibleAndNecessary(activity: Activity, context: Context, completion: () -> Unit)
    {
        this.completion = completion

        if (ModPurchasesChecker.turnOffAllAdsPurchased())
        {
            completion()
            return
        }

        if (removeAdsSkuDetails == null)
        {
            Toast.makeText(context, localized(R.string.retryLaterPlease), Toast.LENGTH_SHORT).show()
            completion()
            return
        }

        // The null check above makes the forced unwrap hold, since the field is only ever set to
        // non-null values.
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(removeAdsSkuDetails!!).build()
        billingClient.launchBillingFlow(activity, flowParams)
    }

    private fun setTurnOffAllAdsPurchasedAndNotify()
    {
        ModPurchasesChecker.purchasesCompletedSetTurnOffAllAdsPurchased()
        NotificationCenter.post(NotificationType.ONMDModPurchaserUpdated)
    }

    private fun setImpossibileToLoadProducts()
    {
        ModPurchasesChecker.setImpossibleToLoadPurchaseProductsHidePurchaseInterface()
        NotificationCenter.post(NotificationType.ONMDModPurchaserUpdated)
    }

    // Maps a billing response code to state changes. Whatever the branch, and even if it throws,
    // the finally block runs the pending completion.
    private fun processResoponseCode(responseCode: Int, purchases: MutableList<Purchase>?)
    {
        try
        {
            when (responseCode)
            {
                BillingResponseCode.OK ->
                {
                    if (!purchases.isNullOrEmpty())
                    {
                        for (purchase in purchases)
                        {
                            with(purchase)
                            {
                                if (purchaseState == Purchase.PurchaseState.PURCHASED)
                                {
                                    // Only the ad-removal product grants ownership. Every
                                    // purchased, unacknowledged item is acknowledged, whichever
                                    // product it is.
                                    if (skus.contains(turnOffAllAdsSku()))
                                    {
                                        setTurnOffAllAdsPurchasedAndNotify()
                                    }

                                    if (!isAcknowledged)
                                    {
                                        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                                        // The acknowledgement result is not examined.
                                        billingClient.acknowledgePurchase(params)
                                        { billingResult ->
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                BillingResponseCode.USER_CANCELED ->
                {
                }
                BillingResponseCode.ITEM_ALREADY_OWNED ->
                {
                    // Treated as owning the ad removal, without checking which product was meant.
                    setTurnOffAllAdsPurchasedAndNotify()
                }
                else ->
                {
                    // Any other code is logged and shown to the user in a toast that contains the
                    // numeric code.
                    Log.d(DEBUG_TAG, "responseCode=$responseCode")
                    val msg = localized(R.string.purchasedFailedWithErrorCode, responseCode.toString())
                    Toast.makeText(App.context, msg, Toast.LENGTH_SHORT).show()
                }
            }
        }
        finally
        {
            completion()
        }
    }

    // Restores ownership from purchases the account already holds. It does not acknowledge them,
    // and a non-OK result changes nothing.
    internal fun loadEventualPreviousPurchases()
    {
        if (ModPurchasesChecker.turnOffAllAdsPurchased())
        {
            // Runs whatever completion is stored, which is the no-op default unless a purchase
            // request came first.
            completion()
            return
        }

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP)
        { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK)
            {
                for (purchase in purchases)
                {
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED)
                    {
                        continue
                    }

                    for (sku in purchase.skus)
                    {
                        // Compared against the current game's product ID, so purchases of other
                        // products are ignored.
                        if (sku == turnOffAllAdsSku())
                        {
                            setTurnOffAllAdsPurchasedAndNotify()
                        }
                    }
                }
            }
        }
    }
}
