/*
 * Wraps the main menu layout: a FrameLayout root with a menu LinearLayout, eleven Buttons, an
 * ImageView, two FrameLayout containers and two included layouts bound by their own binding
 * classes. bind resolves every view up front, so a missing id fails when the binding is built
 * rather than on first use.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_main_menu.xml, in the shape the Android Gradle plugin generates. */
class FragmentMainMenuBinding private constructor(
    val root: FrameLayout,
    val menuLayout: LinearLayout,
    val playSingleGameOfflineBtn: Button,
    val playScoreGameOfflineBtn: Button,
    val playSingleGameOnlineBtn: Button,
    val playScoreGameOnlineBtn: Button,
    val leaderboards: Button,
    val geoleaderboards: Button,
    val settingsButton: Button,
    val rulesAndSupportButton: Button,
    val purchaseRestore: Button,
    val updateButton: Button,
    val quitButton: Button,
    val x2: ImageView,
    val bannerAdsLayout: FrameLayout,
    val loadingOnlineGame: FrameLayout,
    val errorMessage: ErrorMessageBinding,
    val leaderboardUpdated: LeaderboardUpdatedBinding
) {
    companion object {
        /**
         * The inflater never attaches here; the view is added to parent only when attachToParent
         * is true and parent is not null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentMainMenuBinding {
            val view = inflater.inflate(R.layout.fragment_main_menu, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * Arguments are positional and eleven of them are Buttons, so reordering these lines still
         * compiles but binds the wrong buttons. The two included layouts are found by their
         * include ids, errorMessage and leaderboardUpdated, and handed to their bindings;
         * LeaderboardUpdatedBinding.bind needs that view to be a ConstraintLayout.
         */
        @JvmStatic
        fun bind(view: View) = FragmentMainMenuBinding(
            view as FrameLayout,
            view.child(R.id.menuLayout),
            view.child(R.id.playSingleGameOfflineBtn),
            view.child(R.id.playScoreGameOfflineBtn),
            view.child(R.id.playSingleGameOnlineBtn),
            view.child(R.id.playScoreGameOnlineBtn),
            view.child(R.id.leaderboards),
            view.child(R.id.geoleaderboards),
            view.child(R.id.settingsButton),
            view.child(R.id.rulesAndSupportButton),
            view.child(R.id.purchaseRestore),
            view.child(R.id.updateButton),
            view.child(R.id.quitButton),
            view.child(R.id.x2),
            view.child(R.id.bannerAdsLayout),
            view.child(R.id.loadingOnlineGame),
            ErrorMessageBinding.bind(view.child(R.id.errorMessage)),
            LeaderboardUpdatedBinding.bind(view.child(R.id.leaderboardUpdated))
        )
    }
}
