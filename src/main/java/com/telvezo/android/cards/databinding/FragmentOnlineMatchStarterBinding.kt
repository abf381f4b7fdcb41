/*
 * Wraps the online match starter layout: a FrameLayout root with a title, a
 * MaterialButtonToggleGroup, three MaterialButtons named two, three and four, a CheckBox, a
 * RecyclerView, five Buttons and an included error message layout bound by ErrorMessageBinding.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_online_match_starter.xml, in the shape the Android Gradle plugin generates. */
class FragmentOnlineMatchStarterBinding private constructor(
    val root: FrameLayout,
    val title: TextView,
    val playersCounts: MaterialButtonToggleGroup,
    val two: MaterialButton,
    val three: MaterialButton,
    val four: MaterialButton,
    val automasEnabledBtn: CheckBox,
    val list: RecyclerView,
    val activateNotificationToReceiveInvitationsButton: Button,
    val playBtn: Button,
    val inviteBtn: Button,
    val shareWithYourFriends: Button,
    val cancelBtn: Button,
    val errorMessage: ErrorMessageBinding
) {
    companion object {
        /**
         * Inflates without letting the inflater attach, so layout params come from parent, while
         * attaching waits on attachToParent and a non-null parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentOnlineMatchStarterBinding {
            val view = inflater.inflate(R.layout.fragment_online_match_starter, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * Every view is resolved here, in constructor order. The five Buttons, and likewise the
         * three MaterialButtons, could be swapped without a compile error. The errorMessage
         * include is found by its include id before ErrorMessageBinding.bind receives it.
         */
        @JvmStatic
        fun bind(view: View) = FragmentOnlineMatchStarterBinding(
            view as FrameLayout,
            view.child(R.id.title),
            view.child(R.id.playersCounts),
            view.child(R.id.two),
            view.child(R.id.three),
            view.child(R.id.four),
            view.child(R.id.automasEnabledBtn),
            view.child(R.id.list),
            view.child(R.id.activateNotificationToReceiveInvitationsButton),
            view.child(R.id.playBtn),
            view.child(R.id.inviteBtn),
            view.child(R.id.shareWithYourFriends),
            view.child(R.id.cancelBtn),
            ErrorMessageBinding.bind(view.child(R.id.errorMessage))
        )
    }
}
