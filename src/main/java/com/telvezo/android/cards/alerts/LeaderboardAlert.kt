/*
 * Shows a "leaderboard updated" banner on the game or main menu screen and hides it after a given
 * number of seconds. show waits one second first. While the end-game scores are on screen, or no
 * screen has a binding, it posts itself again every two seconds. The panel uses the same margin
 * rule as the error banner: zero or more is shown, -300 is hidden.
 */
package com.telvezo.android.cards.alerts

import android.os.Handler
import android.os.Looper
import androidx.constraintlayout.widget.ConstraintLayout
import com.telvezo.android.cards.databinding.LeaderboardUpdatedBinding
import com.telvezo.android.cards.gui.endgameandscores.EndGameAndScores
import com.telvezo.android.cards.gui.game.GameFragment
import com.telvezo.android.cards.gui.menu.MainMenuFragment

object LeaderboardAlert {

    //MARK: show methods

    private fun hideIfNecessary(binding: LeaderboardUpdatedBinding) {

        val layoutParams: ConstraintLayout.LayoutParams = binding.leaderboardUpdatedPanel.layoutParams as ConstraintLayout.LayoutParams
        // Only a showing panel is moved, so a timer that fires after a tap does nothing.
        if ( layoutParams.topMargin >= 0 ) {
            layoutParams.topMargin = -300
            binding.leaderboardUpdatedPanel.layoutParams = layoutParams
            binding.leaderboardUpdatedPanel.requestLayout()
        }
    }


    private fun showMessage (message: String, durationInSeconds: Long, leaderboardUpdatedBinding: LeaderboardUpdatedBinding ) {
        // The panel is revealed whether or not it is already showing, and any current text is
        // replaced.
        leaderboardUpdatedBinding.leaderboardUpdatedPanel.isEnabled = true
        leaderboardUpdatedBinding.leaderboardUpdatedPanel.setOnClickListener {
            hideIfNecessary(leaderboardUpdatedBinding)
        }
        leaderboardUpdatedBinding.leaderboardUpdatedMessage.text = message
        val layoutParams: ConstraintLayout.LayoutParams = leaderboardUpdatedBinding.leaderboardUpdatedPanel.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = 0
        leaderboardUpdatedBinding.leaderboardUpdatedPanel.layoutParams = layoutParams
        leaderboardUpdatedBinding.leaderboardUpdatedPanel.requestLayout()
        // Seconds become milliseconds, so 5 gives a hide 5000 ms later. This handler is not
        // stored, and a later message does not cancel it.
        Handler(Looper.getMainLooper()).postDelayed({
            hideIfNecessary(leaderboardUpdatedBinding)
        }, durationInSeconds*1000)
    }
    fun show (message: String, durationInSeconds: Long) {
        Handler(Looper.getMainLooper())
        .postDelayed({
            // While the end-game scores are showing, nothing is shown yet; the same call is posted
            // again after two seconds and checks once more.
            if ( EndGameAndScores.isCurrentlyOnScreen() ) {
                Handler(Looper.getMainLooper())
                .postDelayed({
                    show(message, durationInSeconds)
                }, 2000L)
            } else {
                // The game screen is tried before the main menu.
                if ( GameFragment.eventualGameFragment?.leaderboardUpdatedBinding != null ) {
                    showMessage(message, durationInSeconds, GameFragment.eventualGameFragment!!.leaderboardUpdatedBinding!!  )
                } else if ( MainMenuFragment.eventualMainMenuFragment?.leaderboardUpdatedBinding != null ) {
                    showMessage(message, durationInSeconds, MainMenuFragment.eventualMainMenuFragment!!.leaderboardUpdatedBinding!!  )
                } else {
                    // If neither binding exists, the message is kept and retried every two seconds
                    // until one appears.
                    Handler(Looper.getMainLooper())
                        .postDelayed({
                            show(message, durationInSeconds)
                        }, 2000L)
                }
            }
        }, 1000L)
    }
}
