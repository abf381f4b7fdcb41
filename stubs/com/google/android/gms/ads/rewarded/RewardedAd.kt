// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): rewarded ads.
// One loads at once, shows as the full-screen placeholder (see Ads.kt) and grants its reward.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.postOnMainLooper
import com.google.android.gms.ads.showFullScreenPlaceholder

class RewardedAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * The reward is always amount 1 of type "reward" here, whereas the real SDK grants the reward
     * configured for the ad unit.
     */
    fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) =
        showFullScreenPlaceholder(activity, fullScreenContentCallback) { onUserEarnedRewardListener.onUserEarnedReward(RewardItem(1, "reward")) }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) {
            postOnMainLooper { loadCallback.onAdLoaded(RewardedAd(adUnitId)) }
        }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardItem internal constructor(val amount: Int, val type: String)
