/*
 * Wraps the HTML viewer layout, giving typed access to its LinearLayout root, its toolbar and its
 * WebView.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_html_viewer.xml, in the shape the Android Gradle plugin generates. */
class FragmentHtmlViewerBinding private constructor(
    val root: LinearLayout,
    val toolbar: Toolbar,
    val webView: WebView
) {
    companion object {
        /**
         * Inflates with parent only for layout params and attaches by hand, which happens only
         * when attachToParent is true and parent is not null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentHtmlViewerBinding {
            val view = inflater.inflate(R.layout.fragment_html_viewer, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * Throws ClassCastException if the root is not a LinearLayout.
         */
        @JvmStatic
        fun bind(view: View) = FragmentHtmlViewerBinding(
            view as LinearLayout,
            view.child(R.id.toolbar),
            view.child(R.id.webView)
        )
    }
}
