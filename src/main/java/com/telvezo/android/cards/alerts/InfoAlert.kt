/*
 * Shows messages as Material snackbars pinned to the top centre of the main activity's root view,
 * with bold text and a chosen alignment. Both overloads wait one second on the main thread before
 * building the snackbar. The first keeps it up for LENGTH_LONG; the second keeps it up
 * indefinitely and adds an action button.
 */
package com.telvezo.android.cards.alerts

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.machiavelli.R

object InfoAlert {

    //MARK: show methods

    //MARK: Snack bar
    fun show (message:String, textAlignment: Int = View.TEXT_ALIGNMENT_CENTER ) {
        val snackBarDuration = Snackbar.LENGTH_LONG

        // If MainActivity.contentView() returns null when the delayed block runs, the message is
        // dropped without any retry.
        Handler(Looper.getMainLooper())
        .postDelayed({
            val contentView = MainActivity.contentView()
            if ( contentView != null ) {
                val snackbar = Snackbar.make ( contentView.rootView, message, snackBarDuration )
                val snackBarAnchorParams = snackbar.view.layoutParams as FrameLayout.LayoutParams
                // The top gravity moves the bar to the top of the screen instead of the default
                // bottom.
                snackBarAnchorParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                snackbar.view.layoutParams = snackBarAnchorParams
                // snackbar_text is the text view inside the Material snackbar layout, so the bold
                // style and alignment apply to the message itself.
                val snackBarText = snackbar.view.findViewById<TextView>(R.id.snackbar_text)!!
                snackBarText.textAlignment = textAlignment
                snackBarText.setTypeface(null, Typeface.BOLD)
                snackbar.show()
            }

        }, 1000L )
    }

    fun show (message:String, actionButtonTitle: String, action: () -> Unit, textAlignment: Int = View.TEXT_ALIGNMENT_CENTER ) {
        // An indefinite duration keeps the bar up until it is dismissed, for example by pressing
        // the action.
        val snackBarDuration = Snackbar.LENGTH_INDEFINITE

        Handler(Looper.getMainLooper())
        .postDelayed({
            val contentView = MainActivity.contentView()
            if ( contentView != null ) {
                val snackbar = Snackbar.make ( contentView.rootView, message, snackBarDuration )
                val snackBarAnchorParams = snackbar.view.layoutParams as FrameLayout.LayoutParams
                snackBarAnchorParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                snackbar.view.layoutParams = snackBarAnchorParams
                val snackBarText = snackbar.view.findViewById<TextView>(R.id.snackbar_text)!!
                snackBarText.setTypeface(null, Typeface.BOLD)
                snackBarText.textAlignment = textAlignment
                // The caller's lambda runs on the main thread when the button is tapped.
                snackbar.setAction(actionButtonTitle) {
                    action()
                }
                snackbar.show()
            }
        }, 1000L )
    }
}
