/*
 * Wraps one row of the matches selector: a ConstraintLayout root, also exposed as entry, and eight
 * TextViews for the date, the status, the players and the row index.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_online_matches_selector_item.xml, in the shape the Android Gradle plugin generates. */
class FragmentOnlineMatchesSelectorItemBinding private constructor(
    val root: ConstraintLayout,
    val entry: ConstraintLayout,
    val date: TextView,
    val status: TextView,
    val player1: TextView,
    val player1TeamMate: TextView,
    val player2: TextView,
    val player3: TextView,
    val player4: TextView,
    val itemIndex: TextView
) {
    companion object {
        /**
         * Inflates the row with parent only for layout params; attachToParent defaults to false,
         * so the returned root stays detached unless the flag is set and a parent is given.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentOnlineMatchesSelectorItemBinding {
            val view = inflater.inflate(R.layout.fragment_online_matches_selector_item, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * root and entry receive the same view. The eight TextView arguments must stay in
         * constructor order, since any reordering still compiles.
         */
        @JvmStatic
        fun bind(view: View) = FragmentOnlineMatchesSelectorItemBinding(
            view as ConstraintLayout,
            view as ConstraintLayout,
            view.child(R.id.date),
            view.child(R.id.status),
            view.child(R.id.player1),
            view.child(R.id.player1TeamMate),
            view.child(R.id.player2),
            view.child(R.id.player3),
            view.child(R.id.player4),
            view.child(R.id.itemIndex)
        )
    }
}
