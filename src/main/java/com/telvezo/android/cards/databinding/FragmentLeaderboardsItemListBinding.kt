/*
 * Wraps the leaderboards list layout: a LinearLayout root holding a toolbar and a RecyclerView
 * named list.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_leaderboards_item_list.xml, in the shape the Android Gradle plugin generates. */
class FragmentLeaderboardsItemListBinding private constructor(
    val root: LinearLayout,
    val toolbar: Toolbar,
    val list: RecyclerView
) {
    companion object {
        /**
         * The inflater gets parent but never attaches to it, so the root's layout params come from
         * parent; addView then runs only if attachToParent is set and parent exists.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentLeaderboardsItemListBinding {
            val view = inflater.inflate(R.layout.fragment_leaderboards_item_list, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * Both children are searched below the root, and a missing id throws NullPointerException
         * naming the resource.
         */
        @JvmStatic
        fun bind(view: View) = FragmentLeaderboardsItemListBinding(
            view as LinearLayout,
            view.child(R.id.toolbar),
            view.child(R.id.list)
        )
    }
}
