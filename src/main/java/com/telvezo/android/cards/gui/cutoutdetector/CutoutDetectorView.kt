package com.telvezo.android.cards.gui.cutoutdetector

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets

/** Invisible view that records the width of the left display cutout from its window insets. */
class CutoutDetectorView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {
        /** Left display-cutout inset in px; 0 without a cutout. */
        var leftCutoutMargin: Int = 0
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            leftCutoutMargin = insets.displayCutout?.safeInsetLeft ?: 0
        }
        return super.onApplyWindowInsets(insets)
    }
}
