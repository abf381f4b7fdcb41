package com.telvezo.android.cards.gui.fragmentutils

import android.view.View
import android.view.Window
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

object FragmentUtils {

    /** Immersive mode: hides the status and navigation bars of the window until the user swipes. */
    fun hideSystemUI(window: Window, view: View? = null) {
        val controller = WindowInsetsControllerCompat(window, view ?: window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
