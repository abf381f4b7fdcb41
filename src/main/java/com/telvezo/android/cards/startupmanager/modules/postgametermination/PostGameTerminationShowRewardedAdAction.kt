package com.telvezo.android.cards.startupmanager.modules.postgametermination

import android.content.Context
import com.telvezo.android.cards.App
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gui.DialogManager
import com.telvezo.android.cards.gui.doubleyourscoretillmidnight.DoubleYourScoreTillMidnightDialogFragment
import com.telvezo.android.cards.startupmanager.modules.ModAdvertisements
import com.telvezo.android.cards.startupmanager.modules.ModPurchasesChecker
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Offers after a game, through DoubleYourScoreTillMidnightDialogFragment, a rewarded ad that grants
 * today's x2 score bonus (posting PostGameTerminationShowRewardedAdAction_x2bonus_enabled), then
 * calls exactly one of the two callbacks.
 */
object PostGameTerminationShowRewardedAdAction {
    private const val x2BonusDayKey = "x2BonusDay"

    private val preferences
        get() = App.context.getSharedPreferences("PostGameTerminationShowRewardedAdAction", Context.MODE_PRIVATE)

    private fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    fun executeIfNecessary(
        reason: String,
        eventualCompletedGame: CGame,
        declineAdCompletion: () -> Unit,
        acceptAdCompletion: () -> Unit
    ) {
        executeIfNecessary(reason, game = eventualCompletedGame, adShownCompletion = acceptAdCompletion, adNotShownCompletion = declineAdCompletion)
    }

    /**
     * Nothing is offered while the bonus is already granted or ads are not ready. adShownCompletion
     * runs once the bonus is granted (by the ad or the purchase), adNotShownCompletion otherwise.
     */
    @JvmName("executeIfNecessaryThen")
    fun executeIfNecessary(
        reason: String,
        game: CGame?,
        adShownCompletion: () -> Unit,
        adNotShownCompletion: () -> Unit
    ) {
        val activity = MainActivity.eventualActivity
        if (activity == null || !ModAdvertisements.ready || isRewardedAdPremiumAssignedForToday()) {
            adNotShownCompletion()
            return
        }
        val dialog = DoubleYourScoreTillMidnightDialogFragment(
            executedCompletion = {
                preferences.edit().putString(x2BonusDayKey, today()).apply()
                NotificationCenter.post(NotificationType.PostGameTerminationShowRewardedAdAction_x2bonus_enabled)
                adShownCompletion()
            },
            notExecutedCompletion = adNotShownCompletion
        )
        DialogManager.show(activity, dialog, "DoubleYourScoreTillMidnightDialogFragment")
    }

    /** True once a rewarded ad has granted today's x2 score bonus, or for good once the product that turns off all ads is owned. */
    fun isRewardedAdPremiumAssignedForToday(): Boolean =
        ModPurchasesChecker.turnOffAllAdsPurchased() || preferences.getString(x2BonusDayKey, null) == today()
}
