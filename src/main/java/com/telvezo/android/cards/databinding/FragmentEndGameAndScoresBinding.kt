/*
 * Holds the views of the end-of-game screen: a title and a message text, three fragment containers
 * for team scores, player scores and hand details, a progress indicator and six buttons. inflate
 * creates the tree and hands its root to bind, which looks each view up by ID and passes them to
 * the private constructor.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_end_game_and_scores.xml, in the shape the Android Gradle plugin generates. */
class FragmentEndGameAndScoresBinding private constructor(
    val root: LinearLayout,
    val endGameAndScoreTitle: TextView,
    val teamBasedScoresContainerView: FragmentContainerView,
    val playerBasedScoresContainerView: FragmentContainerView,
    val playerHandsDetailsContainerView: FragmentContainerView,
    val showGameFieldMessage: TextView,
    val playNextGameBtnWillBeAutoPressedIndicator: ProgressBar,
    val quitButton: Button,
    val closeButton: Button,
    val watchGameButton: Button,
    val leaderboardsButton: Button,
    val playAgainButton: Button,
    val nextGameButton: Button
) {
    /**
     * JvmStatic lets Java callers use inflate and bind as static methods of the class.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentEndGameAndScoresBinding {
            // Passing false keeps inflate returning the layout's root; attaching to the parent
            // here would make it return the parent instead.
            val view = inflater.inflate(R.layout.fragment_end_game_and_scores, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The arguments are positional, so their order must match the constructor's.
         */
        @JvmStatic
        fun bind(view: View) = FragmentEndGameAndScoresBinding(
            view as LinearLayout,
            view.child(R.id.endGameAndScoreTitle),
            view.child(R.id.teamBasedScoresContainerView),
            view.child(R.id.playerBasedScoresContainerView),
            view.child(R.id.playerHandsDetailsContainerView),
            view.child(R.id.showGameFieldMessage),
            view.child(R.id.playNextGameBtnWillBeAutoPressedIndicator),
            view.child(R.id.quitButton),
            view.child(R.id.closeButton),
            view.child(R.id.watchGameButton),
            view.child(R.id.leaderboardsButton),
            view.child(R.id.playAgainButton),
            view.child(R.id.nextGameButton)
        )
    }
}
