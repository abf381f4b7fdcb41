package com.telvezo.android.cards.utils

import android.content.res.Configuration
import android.graphics.PointF
import android.util.Size
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.telvezo.android.cards.App
import com.telvezo.android.cards.MainActivity
import kotlin.math.roundToInt

/** dp to px. */
fun getDp(value: Int): Int = (value * App.context.resources.displayMetrics.density).roundToInt()

fun screenSizeInPixels(): Size {
    val metrics = App.context.resources.displayMetrics
    return Size(metrics.widthPixels, metrics.heightPixels)
}

/** True on a tablet-sized screen (smallest width of 600 dp or more). */
fun iPadEquivalentElseSmaller(): Boolean = App.context.resources.configuration.smallestScreenWidthDp >= 600

fun isOnAVerySmallLandscapeWidthDevice(): Boolean {
    val configuration = App.context.resources.configuration
    return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && configuration.screenWidthDp < 640
}

/** Sizes a dialog's window to 90% of the screen. */
fun setDialogSize(fragment: DialogFragment) {
    val size = screenSizeInPixels()
    fragment.dialog?.window?.setLayout((size.width * 0.9).toInt(), (size.height * 0.9).toInt())
}

@JvmName("setDialogSizeOf")
fun DialogFragment.setDialogSize() = setDialogSize(this)

/** The point, given in from's coordinates, in to's coordinates. */
fun convertPoint(point: PointF, from: View, to: View): PointF {
    val fromLocation = IntArray(2)
    val toLocation = IntArray(2)
    from.getLocationInWindow(fromLocation)
    to.getLocationInWindow(toLocation)
    return PointF(point.x + fromLocation[0] - toLocation[0], point.y + fromLocation[1] - toLocation[1])
}

@JvmName("convertPointExtension")
fun PointF.convertPoint(from: View, to: View): PointF = convertPoint(this, from, to)

/** This view's top-left corner in to's coordinates. */
fun View.convertedPosition(to: View): PointF = convertPoint(PointF(0f, 0f), this, to)

private var ignoringInteractionEventsCount = 0

/** Blocks touch input on the main window; nested calls need as many [endIgnoringInteractionEventsIfNecessary]. */
fun beginIgnoringInteractionEventsIfNecessary() {
    ignoringInteractionEventsCount++
    if (ignoringInteractionEventsCount == 1) {
        MainActivity.eventualActivity?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}

fun endIgnoringInteractionEventsIfNecessary() {
    if (ignoringInteractionEventsCount == 0) return
    ignoringInteractionEventsCount--
    if (ignoringInteractionEventsCount == 0) {
        MainActivity.eventualActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
