/*
 * Wraps the leaderboard updated layout, whose ConstraintLayout root holds a LinearLayout panel and
 * a message TextView; the main menu binding reaches it by calling bind on an included view.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.telvezo.android.cards.R

/** View binding of res/layout/leaderboard_updated.xml, in the shape the Android Gradle plugin generates. */
class LeaderboardUpdatedBinding private constructor(
    val root: ConstraintLayout,
    val leaderboardUpdatedPanel: LinearLayout,
    val leaderboardUpdatedMessage: TextView
) {
    companion object {
        /**
         * Inflates with parent for layout params and attaches by hand only when attachToParent is
         * true and parent exists.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): LeaderboardUpdatedBinding {
            val view = inflater.inflate(R.layout.leaderboard_updated, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * Takes the include's root, which must be a ConstraintLayout, and searches only below it.
         */
        @JvmStatic
        fun bind(view: View) = LeaderboardUpdatedBinding(
            view as ConstraintLayout,
            view.child(R.id.leaderboardUpdatedPanel),
            view.child(R.id.leaderboardUpdatedMessage)
        )
    }
}
