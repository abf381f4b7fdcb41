/*
 * Shows one error banner inside whichever of four screens has an error-message binding, and slides
 * it away again. show moves to the main thread and hands the first available binding to
 * showMessage. showMessage either reveals a hidden panel or swaps the text of one already showing,
 * with a haptic reject and an alert sound. A panel counts as showing while its top margin is zero
 * or more, and as hidden once hideIfNecessary sets the margin to -300. The shared hideHandler
 * keeps one timed hide pending, so each new message restarts the countdown.
 */
package com.telvezo.android.cards.alerts

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.HapticFeedbackConstants
import androidx.constraintlayout.widget.ConstraintLayout
import com.telvezo.android.cards.databinding.ErrorMessageBinding
import com.telvezo.android.cards.gui.game.GameFragment
import com.telvezo.android.cards.gui.menu.MainMenuFragment
import com.telvezo.android.cards.gui.menu.SecondaryMenuFragment
import com.telvezo.android.cards.gui.onlinegamestarter.OnlineMatchStarterFragment
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.hapticFeedbackEnabled
import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager
import com.telvezo.android.cards.utils.getDp

object ErrorAlert {

    /** Holds the pending timed hide, which a newer message cancels. */
    private val hideHandler = Handler(Looper.getMainLooper())

    //MARK: show methods

    fun hide () {
        // Every screen's banner is checked, not just the one show picked, so a timed hide clears
        // the banner even if another screen now has a binding.
        val eventualOnlineMatchStarterFragment = OnlineMatchStarterFragment.eventualOnlineMatchStarterFragment
        if ( eventualOnlineMatchStarterFragment != null ) {
            eventualOnlineMatchStarterFragment.errorMessageBinding?.also { errorMessage ->
                hideIfNecessary(errorMessage)
            }
        }

        val eventualGameFragment = GameFragment.eventualGameFragment
        if ( eventualGameFragment != null ) {
            eventualGameFragment.errorMessageBinding?.also { errorMessage ->
                hideIfNecessary(errorMessage)
            }
        }

        val eventualMainMenuFragment = MainMenuFragment.eventualMainMenuFragment
        if ( eventualMainMenuFragment != null ) {
            eventualMainMenuFragment.errorMessageBinding?.also { errorMessage ->
                hideIfNecessary(errorMessage)
            }
        }

        val eventualSecondaryMenuFragment = SecondaryMenuFragment.eventualSecondaryMenuFragment
        if ( eventualSecondaryMenuFragment != null ) {
            eventualSecondaryMenuFragment.errorMessageBinding?.also { errorMessage ->
                hideIfNecessary(errorMessage)
            }
        }
    }

    private fun hideIfNecessary(errorMessageBinding: ErrorMessageBinding) {
        // Posted to the main looper so hide can be called from any thread before the layout params
        // are touched.
        Handler(Looper.getMainLooper())
        .post {
            val layoutParams: ConstraintLayout.LayoutParams = errorMessageBinding.errorMessagePanel.layoutParams as ConstraintLayout.LayoutParams
            // A panel with a negative margin is already hidden and is left alone, so repeated
            // calls do nothing.
            if ( layoutParams.topMargin >= 0 ) {
                layoutParams.topMargin = -300
                errorMessageBinding.errorMessagePanel.layoutParams = layoutParams
                errorMessageBinding.errorMessagePanel.requestLayout()
            }
        }
    }

    private fun vibrateIfNecessary ( binding: ErrorMessageBinding ) {
        val settings = Settings
        // HapticFeedbackConstants.REJECT exists only from API 30, so the version check sits beside
        // the user's setting.
        if ( settings.hapticFeedbackEnabled && ( Build.VERSION.SDK_INT >= 30 ) ) {
            binding.errorMessagePanel.performHapticFeedback(HapticFeedbackConstants.REJECT)
        }
    }

    private fun showMessage (message: String, errorMessageBinding: ErrorMessageBinding, durationInMilliseconds: Long? ) {
        val layoutParams: ConstraintLayout.LayoutParams = errorMessageBinding.errorMessagePanel.layoutParams as ConstraintLayout.LayoutParams
        // A margin of zero or more means the banner is already up: only different text vibrates
        // and plays the sound again, so repeating the same error stays silent.
        if ( layoutParams.topMargin >= 0 ) {
            if ( errorMessageBinding.errorMessage.text != message ) {
                errorMessageBinding.errorMessage.text = message
                vibrateIfNecessary(errorMessageBinding)
                ModSoundManager.playAlert()
            }
        } else {
            // In the hidden case the panel is re-enabled and a tap is made to dismiss it before it
            // slides to margin 0.
            errorMessageBinding.errorMessagePanel.isEnabled = true
            errorMessageBinding.errorMessagePanel.setOnClickListener {
                hideIfNecessary(errorMessageBinding)
            }
            errorMessageBinding.errorMessage.text = message
            layoutParams.topMargin = getDp(0)
            errorMessageBinding.errorMessagePanel.layoutParams = layoutParams
            errorMessageBinding.errorMessagePanel.requestLayout()
            vibrateIfNecessary(errorMessageBinding)
            ModSoundManager.playAlert()
        }

        // Removes any hide scheduled by an earlier message, so an older timer cannot close this
        // one early.
        hideHandler.removeCallbacksAndMessages(null)
        val millis = durationInMilliseconds
        // A null or non-positive duration sets no timer, so the banner stays until tapped or until
        // hide is called; with 4000 it hides about four seconds later unless another message
        // arrives first.
        if ( millis != null ) {
            if ( millis > 0L ) {
                hideHandler.postDelayed({
                    hide()
                }, millis)
            }
        }
    }

    fun show (message: String, durationInMilliseconds: Long? = null) {
        // The work runs on the main thread, so callers on background threads can report errors.
        Handler(Looper.getMainLooper())
        .post {
            // The screens are tried in the order match starter, secondary menu, game, main menu;
            // if none has a binding, the message is dropped.
            if ( OnlineMatchStarterFragment.eventualOnlineMatchStarterFragment?.errorMessageBinding != null ) {
                showMessage(message, OnlineMatchStarterFragment.eventualOnlineMatchStarterFragment!!.errorMessageBinding!!, durationInMilliseconds)
            } else if ( SecondaryMenuFragment.eventualSecondaryMenuFragment?.errorMessageBinding != null ) {
                showMessage(message, SecondaryMenuFragment.eventualSecondaryMenuFragment!!.errorMessageBinding!!, durationInMilliseconds)
            } else if ( GameFragment.eventualGameFragment?.errorMessageBinding != null ) {
                showMessage(message, GameFragment.eventualGameFragment!!.errorMessageBinding!!, durationInMilliseconds)
            } else if ( MainMenuFragment.eventualMainMenuFragment?.errorMessageBinding != null ) {
                showMessage(message, MainMenuFragment.eventualMainMenuFragment!!.errorMessageBinding!!, durationInMilliseconds)
            }
        }
    }
}
