/*
 * Shows a choice to double the score: decline, watch a rewarded ad, or buy the purchase that turns
 * off all ads. Every button cancels the countdown and dismisses the dialog before the player's
 * choice is reported to the caller. Declining calls notExecutedCompletion. The ad path hands
 * executedCompletion to the ad module and falls back to notExecutedCompletion when no ad was
 * presented. The purchase path chooses between the two by checking the purchase state afterwards.
 * When a setting is on, a ten-second countdown relabels the ad button each second and presses it
 * itself at zero.
 */
package com.telvezo.android.cards.gui.doubleyourscoretillmidnight

import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.telvezo.android.cards.R
import com.telvezo.android.cards.databinding.FragmentDoubleYourScoreTillMidnightDialogBinding
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.startupmanager.modules.ModAdvertisements
import com.telvezo.android.cards.startupmanager.modules.ModPurchaser
import com.telvezo.android.cards.startupmanager.modules.ModPurchasesChecker
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.adMob_android_present_rewarded_interstitials_insteadof_rewarded
import com.telvezo.android.cards.utils.localized

class DoubleYourScoreTillMidnightDialogFragment(
    val executedCompletion: () -> Unit,
    val notExecutedCompletion: () -> Unit
) : DialogFragment() {

    private var _binding: FragmentDoubleYourScoreTillMidnightDialogBinding? =
        null

    /**
     * Throws if read before onCreateView has set _binding.
     */
    private val binding
        get() = _binding!!

    /**
     * With the one-second tick below, this gives a countdown label that starts at 10.
     */
    private val timerMillis = 10_000L

    private var timer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentDoubleYourScoreTillMidnightDialogBinding.inflate(inflater, container, false)

        //GUI
        binding.noThanksBtn.setOnClickListener {
            // Cancelling first keeps the countdown from firing a second click after this one.
            resetClickTimer()
            dismissAllowingStateLoss()
            notExecutedCompletion()
        }

        binding.showRewardedAdBtn.setOnClickListener {
            resetClickTimer()
            dismissAllowingStateLoss()

            // Returns whether an ad was shown; executedCompletion is left to the ad module to
            // call.
            val presented = ModAdvertisements.presentedRewardedOrRewardedInterstitialAdIfPossibleAndNecessary(executedCompletion)

            if (!presented) {
                notExecutedCompletion()
            }
        }

        // The countdown runs only when this setting is on; otherwise the ad button gets a fixed
        // label without seconds.
        if (Settings.adMob_android_present_rewarded_interstitials_insteadof_rewarded) {
            setupClickTimer()
        } else {
            binding.showRewardedAdBtn.text = R.string.rewarded_double_your_score_till_midnight_apply_prize_noseconds_timer_btn.localized()
        }

        binding.pruchaseRemoveAdsAndX2ForeverBtn.setOnClickListener {
            resetClickTimer()
            dismissAllowingStateLoss()

            ModPurchaser.purchaseToTurnOffAllAdsIfPossibleAndNecessary(requireActivity(), requireContext())
            {
                // The callback re-checks the stored purchase state instead of relying on a result
                // passed to it.
                if (ModPurchasesChecker.turnOffAllAdsPurchased()) {
                    executedCompletion()
                } else {
                    notExecutedCompletion()
                }
            }
        }

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Both back press and outside touches are blocked, so the dialog closes only through a
            // button, and each button reports an outcome.
            this@DoubleYourScoreTillMidnightDialogFragment.isCancelable = false
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the system UI is hidden again after the dialog returns to the
        // foreground; dialog and window are assumed present.
        FragmentUtils.hideSystemUI(dialog!!.window!!)
    }

    // The countdown must not press a button of a view that is gone.
    override fun onDestroyView() {
        super.onDestroyView()
        resetClickTimer()
    }

    //GUI
    private fun resetClickTimer() {
        // Harmless to call repeatedly; after it the timer is null.
        timer?.cancel()
        timer = null
    }

    //GUI
    private fun updateShowRewardedBtnLabel(seconds: Int) {
        binding.showRewardedAdBtn.text = R.string.rewarded_double_your_score_till_midnight_apply_prize_btn.localized(seconds)
    }

    //GUI
    private fun setupClickTimer() {
        // Shows the full count before the first tick, e.g. 10_000 / 1000 = 10.
        updateShowRewardedBtnLabel((timerMillis / 1000).toInt())

        timer = object : CountDownTimer(timerMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 9_999 ms left shows 9.
                updateShowRewardedBtnLabel((millisUntilFinished / 1000).toInt())
            }

            override fun onFinish() {
                // Pressing the button runs its listener, so expiry means accepting the ad: the
                // timer is cancelled, the dialog dismissed, and an ad requested.
                binding.showRewardedAdBtn.performClick()
            }
        }.also { it.start() }
    }

}
