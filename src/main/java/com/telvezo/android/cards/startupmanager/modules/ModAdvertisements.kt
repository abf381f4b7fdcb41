/*
 * Shows ads from the Google Mobile Ads SDK once the constants, settings, reachability and consent
 * modules are ready and the SDK has initialised. Setup starts SDK initialisation, and its callback
 * sets ready, preloads a text-only interstitial, then reports readiness. Each full-screen ad kind
 * has its own field: a load callback fills it and a present call shows and clears it, so one
 * loaded ad is shown at most once. Every load and show first checks adsCanBeShown, which needs
 * initialisation done and the ad-removal purchase absent.
 */
package com.telvezo.android.cards.startupmanager.modules

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.telvezo.android.cards.App
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.adMob_android_present_rewarded_interstitials_insteadof_rewarded
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType

/**
 * Banner, interstitial and rewarded ads; posts ONMDModAdvertisementsReady when ready. No ad is
 * shown once the product that turns off all ads is owned.
 */
object ModAdvertisements : StartupModule {
    /**
     * Key that other modules list in their dependsOnModules; name() returns it.
     */
    const val name = "ModAdvertisements"

    // Google's sample ad units, which serve test ads only.
    private const val bannerAdUnitID = "ca-app-pub-3940256099942544/9214589741"
    private const val interstitialAdUnitID = "ca-app-pub-3940256099942544/1033173712"
    private const val rewardedAdUnitID = "ca-app-pub-3940256099942544/5224354917"
    private const val rewardedInterstitialAdUnitID = "ca-app-pub-3940256099942544/5354046379"

    override fun name(): String = name

    /**
     * StartupManager sets this module up only once all four of these names are ready.
     */
    override fun dependsOnModules(): List<String> = listOf(ModConstants.name, ModSettings.name, ModReachability.name, ModAskConsentGoogleCMP.name)

    override fun setup(mode: SetupMode) {
        // The lambda runs after SDK initialisation completes; ready must be true before the
        // preload, or adsCanBeShown would stop it.
        MobileAds.initialize(App.context) {
            ready = true
            loadTextOnlyInterstitialIfNecessary()
            notifyModuleReady()
            NotificationCenter.post(NotificationType.ONMDModAdvertisementsReady)
        }
    }


    /** True once the ads SDK is initialised. */
    var ready = false
        private set

    /** Height in px of the banner shown, 0 when there is none. */
    var bannerAdHeightIfPresent = 0
        private set

    /**
     * Each field holds one loaded, not yet shown ad; null means none is available, and a failed
     * load leaves it null so the next call tries again.
     */
    private var textOnlyInterstitialAd: InterstitialAd? = null
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null

    /**
     * Reads the purchase from preferences on every call, so a purchase made mid-session stops ads
     * at the next check.
     */
    private fun adsCanBeShown() = ready && !ModPurchasesChecker.turnOffAllAdsPurchased()

    private fun loadTextOnlyInterstitialIfNecessary() {
        // Skips when ads are off or a text-only ad is already held, so a held ad is kept rather
        // than replaced.
        if (!adsCanBeShown() || textOnlyInterstitialAd != null) return
        InterstitialAd.load(App.context, interstitialAdUnitID, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) { textOnlyInterstitialAd = ad }
        })
    }

    /** Loads, for the end of the game, an interstitial and the rewarded kind the settings name. */
    fun preloadAdsAtGameStartIfNecessary() {
        if (!adsCanBeShown()) return
        // Each kind loads only when its field is empty, so calling this at every game start keeps
        // at most one of each.
        if (interstitialAd == null) {
            InterstitialAd.load(App.context, interstitialAdUnitID, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) { interstitialAd = ad }
            })
        }
        // The setting picks which rewarded kind is preloaded; the other field is left as it is.
        if (Settings.adMob_android_present_rewarded_interstitials_insteadof_rewarded) {
            if (rewardedInterstitialAd == null) {
                RewardedInterstitialAd.load(App.context, rewardedInterstitialAdUnitID, AdRequest.Builder().build(), object : RewardedInterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedInterstitialAd) { rewardedInterstitialAd = ad }
                })
            }
        } else if (rewardedAd == null) {
            RewardedAd.load(App.context, rewardedAdUnitID, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) { rewardedAd = ad }
            })
        }
    }

    /** Puts an adaptive banner as wide as the area in the container, or empties it when no ad may be shown. */
    fun showOrHideBannerAdIfPossibleAndNecessary(
        inGame: Boolean,
        context: Context,
        activity: FragmentActivity,
        availableWidthPx: Float,
        container: ViewGroup,
        completion: () -> Unit
    ) {
        // Starts from an empty container and zero height, so when ads may not be shown the banner
        // disappears and callers read 0.
        container.removeAllViews()
        bannerAdHeightIfPresent = 0
        if (adsCanBeShown()) {
            val metrics = activity.resources.displayMetrics
            // A non-positive width falls back to the full screen width.
            val widthPx = if (availableWidthPx > 0) availableWidthPx else metrics.widthPixels.toFloat()
            // The SDK wants dp: for example 1080 px at density 2.625 gives 411 dp (1080 / 2.625 =
            // 411.4, truncated by toInt).
            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (widthPx / metrics.density).toInt())
            val adView = AdView(activity)
            adView.adUnitId = bannerAdUnitID
            adView.setAdSize(adSize)
            container.addView(adView)
            adView.loadAd(AdRequest.Builder().build())
            // Height comes from the computed size, not the loaded ad, so it is known at once,
            // before loading finishes.
            bannerAdHeightIfPresent = adSize.getHeightInPixels(context)
        }
        // Runs right away in both branches, not after the banner loads.
        completion()
    }

    /** Shows the ad if there is one and an activity; completion runs when it closes. */
    private fun presented(ad: InterstitialAd?, completion: () -> Unit): Boolean {
        val activity = MainActivity.eventualActivity
        // With no ad, no current activity or ads off, it returns false without calling completion,
        // so the caller must continue on its own.
        if (ad == null || activity == null || !adsCanBeShown()) return false
        // Set before show so that either dismissal or a failure to show runs completion.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = completion()
            override fun onAdFailedToShowFullScreenContent(adError: AdError) = completion()
        }
        ad.show(activity)
        return true
    }

    /** True when an interstitial was shown; completion then runs after it closes. */
    fun presentedTextOnlyInterstitialAdIfPossibleAndNecessary(time: TextOnlyInterstitialPresentationTime, completion: () -> Unit): Boolean {
        val presented = presented(textOnlyInterstitialAd, completion)
        // A used ad is cleared so it is never shown twice; the reload that follows is skipped when
        // the ad was not shown and is still held.
        if (presented) textOnlyInterstitialAd = null
        loadTextOnlyInterstitialIfNecessary()
        return presented
    }

    /** The interstitial after a game: true when it was shown; completion then runs after it closes. */
    internal fun presentedInterstitialAdIfPossibleAndNecessary(completion: () -> Unit): Boolean {
        val presented = presented(interstitialAd, completion)
        // Unlike the text-only ad, nothing is reloaded here; the next one comes from
        // preloadAdsAtGameStartIfNecessary.
        if (presented) interstitialAd = null
        return presented
    }

    fun resetEventualPreloadedTextOnlyInterstitial() {
        // Drops the held ad even if unused, then loads a fresh one when ads may be shown.
        textOnlyInterstitialAd = null
        loadTextOnlyInterstitialIfNecessary()
    }

    /** True when a rewarded ad was shown; executedCompletion runs when it closes with the reward earned. */
    fun presentedRewardedOrRewardedInterstitialAdIfPossibleAndNecessary(executedCompletion: () -> Unit): Boolean {
        val activity = MainActivity.eventualActivity
        if (activity == null || !adsCanBeShown()) return false
        // Set by the reward listener passed to show; the dismissal callback reads it, so closing
        // without earning the reward skips executedCompletion.
        var rewardEarned = false
        val callback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                if (rewardEarned) executedCompletion()
            }
        }
        // Local copies let the null checks smart-cast; the rewarded interstitial is chosen when
        // both kinds are loaded.
        val rewardedInterstitial = rewardedInterstitialAd
        val rewarded = rewardedAd
        if (rewardedInterstitial != null) {
            // Cleared before show so this ad is never shown twice; no replacement is loaded here.
            rewardedInterstitialAd = null
            rewardedInterstitial.fullScreenContentCallback = callback
            rewardedInterstitial.show(activity) { rewardEarned = true }
        } else if (rewarded != null) {
            rewardedAd = null
            rewarded.fullScreenContentCallback = callback
            rewarded.show(activity) { rewardEarned = true }
        } else {
            // Neither rewarded kind is loaded, so nothing is shown.
            return false
        }
        return true
    }

    /**
     * Set up once only: no reaction to other modules and no foreground or periodic reload.
     */
    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
