package com.telvezo.android.cards.startupmanager.modules

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule

/** Banner, interstitial and rewarded ads; posts ONMDModAdvertisementsReady when ready. */
object ModAdvertisements : StartupModule {
    const val name = "ModAdvertisements"

    override fun name(): String = name

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name, ModSettings.name, ModReachability.name, ModAskConsentGoogleCMP.name)

    override fun setup(mode: SetupMode) {
        TODO("services")
    }


    /** True once the ads SDK is initialised. */
    var ready = false
        private set

    /** Height in px of the banner shown, 0 when there is none. */
    var bannerAdHeightIfPresent = 0
        private set

    fun preloadAdsAtGameStartIfNecessary() {
        TODO("services")
    }

    fun showOrHideBannerAdIfPossibleAndNecessary(
        inGame: Boolean,
        context: Context,
        activity: FragmentActivity,
        availableWidthPx: Float,
        container: ViewGroup,
        completion: () -> Unit
    ) {
        TODO("services")
    }

    /** True when an interstitial was shown; completion then runs after it closes. */
    fun presentedTextOnlyInterstitialAdIfPossibleAndNecessary(time: TextOnlyInterstitialPresentationTime, completion: () -> Unit): Boolean =
        TODO("services")

    fun resetEventualPreloadedTextOnlyInterstial() {
        TODO("services")
    }

    /** True when a rewarded ad was shown; executedCompletion runs when the reward is earned. */
    fun presentedRewardedOrRewardedInterstitialAdIfPossibleAndNecessary(executedCompletion: () -> Unit): Boolean =
        TODO("services")

    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
