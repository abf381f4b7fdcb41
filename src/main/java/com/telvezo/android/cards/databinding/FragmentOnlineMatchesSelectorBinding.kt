/*
 * Wraps the online matches selector: a LinearLayout root with a title TextView, the matchesList
 * RecyclerView and two Buttons, newGameBtn and cancelBtn.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_online_matches_selector.xml, in the shape the Android Gradle plugin generates. */
class FragmentOnlineMatchesSelectorBinding private constructor(
    val root: LinearLayout,
    val title: TextView,
    val matchesList: RecyclerView,
    val newGameBtn: Button,
    val cancelBtn: Button
) {
    companion object {
        /**
         * Builds the view tree with parent supplying layout params; the view is added to parent
         * only when attachToParent is true and parent is not null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentOnlineMatchesSelectorBinding {
            val view = inflater.inflate(R.layout.fragment_online_matches_selector, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * newGameBtn and cancelBtn are both Buttons, so only their argument order keeps them
         * apart.
         */
        @JvmStatic
        fun bind(view: View) = FragmentOnlineMatchesSelectorBinding(
            view as LinearLayout,
            view.child(R.id.title),
            view.child(R.id.matchesList),
            view.child(R.id.newGameBtn),
            view.child(R.id.cancelBtn)
        )
    }
}
