/*
 * Wraps the match invites screen: a ConstraintLayout root with a MaterialButtonToggleGroup named
 * filters, four MaterialButtons, a search EditText, the inviteesList RecyclerView and two Buttons.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_online_match_invites.xml, in the shape the Android Gradle plugin generates. */
class FragmentOnlineMatchInvitesBinding private constructor(
    val root: ConstraintLayout,
    val filters: MaterialButtonToggleGroup,
    val onlineNowBtn: MaterialButton,
    val allBtn: MaterialButton,
    val recentlyPlayedBtn: MaterialButton,
    val invitedBtn: MaterialButton,
    val searchText: EditText,
    val inviteesList: RecyclerView,
    val clearPlayersBtn: Button,
    val doneBtn: Button
) {
    companion object {
        /**
         * Inflates with parent supplying layout params, then attaches by hand only if
         * attachToParent is true; a null parent leaves the view detached whatever the flag says.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentOnlineMatchInvitesBinding {
            val view = inflater.inflate(R.layout.fragment_online_match_invites, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The four MaterialButtons share one type, and so do the two Buttons, so only this
         * argument order, which matches the constructor, ties each field to its id. A view of the
         * wrong class fails here with ClassCastException.
         */
        @JvmStatic
        fun bind(view: View) = FragmentOnlineMatchInvitesBinding(
            view as ConstraintLayout,
            view.child(R.id.filters),
            view.child(R.id.onlineNowBtn),
            view.child(R.id.allBtn),
            view.child(R.id.recentlyPlayedBtn),
            view.child(R.id.invitedBtn),
            view.child(R.id.searchText),
            view.child(R.id.inviteesList),
            view.child(R.id.clearPlayersBtn),
            view.child(R.id.doneBtn)
        )
    }
}
