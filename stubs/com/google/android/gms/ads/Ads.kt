// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): MobileAds,
// AdRequest, AdSize, AdView and the full-screen callbacks, with only the members the app calls.
// Every ad loads at once and shows as a plain placeholder: a grey "Ad" box for a banner, a
// full-screen "Ad" window for the others, which closes itself after two seconds (a rewarded one
// grants its reward first). Callbacks run on the main looper.
package com.google.android.gms.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import kotlin.math.roundToInt

object MobileAds {
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        postOnMainLooper { listener.onInitializationComplete(InitializationStatus()) }
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

/** A banner's size in dp. */
class AdSize(val width: Int, val height: Int) {
    fun getWidthInPixels(context: Context): Int = (width * context.resources.displayMetrics.density).roundToInt()

    fun getHeightInPixels(context: Context): Int = (height * context.resources.displayMetrics.density).roundToInt()

    companion object {
        /** An anchored adaptive banner as wide as [width] dp: 50 dp high per 320 dp of width, from 50 to 90 dp. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize =
            AdSize(width, (width * 50 / 320).coerceIn(50, 90))
    }
}

/** A banner: once loaded, a grey box of its size with the word "Ad". */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""

    private var adSize: AdSize? = null

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun loadAd(adRequest: AdRequest) {
        val size = checkNotNull(adSize) { "The ad size must be set before loadAd is called." }
        removeAllViews()
        addView(placeholder(context, 16f, Color.LTGRAY, Color.BLACK), LayoutParams(size.getWidthInPixels(context), size.getHeightInPixels(context)))
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}

    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: com.google.android.gms.ads.rewarded.RewardItem)
}

internal fun postOnMainLooper(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

private fun placeholder(context: Context, textSize: Float, background: Int, textColor: Int) = TextView(context).apply {
    text = "Ad"
    gravity = Gravity.CENTER
    this.textSize = textSize
    setBackgroundColor(background)
    setTextColor(textColor)
}

/** Shows a full-screen ad placeholder that closes itself after two seconds, calling [rewarded] first when given. */
internal fun showFullScreenPlaceholder(activity: Activity, callback: FullScreenContentCallback?, rewarded: (() -> Unit)? = null) {
    val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    dialog.setContentView(placeholder(activity, 48f, Color.DKGRAY, Color.WHITE))
    dialog.setCancelable(false)
    dialog.show()
    callback?.onAdShowedFullScreenContent()
    Handler(Looper.getMainLooper()).postDelayed({
        rewarded?.invoke()
        dialog.dismiss()
        callback?.onAdDismissedFullScreenContent()
    }, 2_000)
}
