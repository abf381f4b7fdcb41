/*
 * Wraps one row of the invites list: a ConstraintLayout root exposed twice, as root and as entry,
 * plus a player image, a player name, an invited CheckBox and an index TextView.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_online_match_invites_item.xml, in the shape the Android Gradle plugin generates. */
class FragmentOnlineMatchInvitesItemBinding private constructor(
    val root: ConstraintLayout,
    val entry: ConstraintLayout,
    val playerImage: ImageView,
    val playerName: TextView,
    val invited: CheckBox,
    val itemIndex: TextView
) {
    companion object {
        /**
         * Row inflation passes parent only so the row gets layout params from it; attachToParent
         * defaults to false, so the row is returned unattached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentOnlineMatchInvitesItemBinding {
            val view = inflater.inflate(R.layout.fragment_online_match_invites_item, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * entry is the root itself, the same object as root, because child only searches below the
         * root and could never return it.
         */
        @JvmStatic
        fun bind(view: View) = FragmentOnlineMatchInvitesItemBinding(
            view as ConstraintLayout,
            view as ConstraintLayout,
            view.child(R.id.playerImage),
            view.child(R.id.playerName),
            view.child(R.id.invited),
            view.child(R.id.itemIndex)
        )
    }
}
