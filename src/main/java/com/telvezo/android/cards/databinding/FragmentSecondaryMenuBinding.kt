/*
 * Wraps the secondary menu layout: a FrameLayout root with ten Buttons, an ImageView and an
 * included error message layout bound through ErrorMessageBinding.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_secondary_menu.xml, in the shape the Android Gradle plugin generates. */
class FragmentSecondaryMenuBinding private constructor(
    val root: FrameLayout,
    val resumeGameButton: Button,
    val suspendGameButton: Button,
    val quitGameButton: Button,
    val gameScoresButton: Button,
    val forceCrashButton: Button,
    val leaderboardsButton: Button,
    val geoleaderboardsButton: Button,
    val settingsButton: Button,
    val rulesAndSupportButton: Button,
    val purchaseRestore: Button,
    val x2: ImageView,
    val errorMessage: ErrorMessageBinding
) {
    companion object {
        /**
         * Lets parent supply layout params but keeps attaching out of the inflater; the view goes
         * into parent only when attachToParent is true and parent is not null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentSecondaryMenuBinding {
            val view = inflater.inflate(R.layout.fragment_secondary_menu, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The ten Button arguments share one type, so only their order, which matches the
         * constructor, binds each to its id. errorMessage is looked up by the include's id and
         * then bound by ErrorMessageBinding.
         */
        @JvmStatic
        fun bind(view: View) = FragmentSecondaryMenuBinding(
            view as FrameLayout,
            view.child(R.id.resumeGameButton),
            view.child(R.id.suspendGameButton),
            view.child(R.id.quitGameButton),
            view.child(R.id.gameScoresButton),
            view.child(R.id.forceCrashButton),
            view.child(R.id.leaderboardsButton),
            view.child(R.id.geoleaderboardsButton),
            view.child(R.id.settingsButton),
            view.child(R.id.rulesAndSupportButton),
            view.child(R.id.purchaseRestore),
            view.child(R.id.x2),
            ErrorMessageBinding.bind(view.child(R.id.errorMessage))
        )
    }
}
