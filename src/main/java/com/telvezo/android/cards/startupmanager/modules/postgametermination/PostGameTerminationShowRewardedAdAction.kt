package com.telvezo.android.cards.startupmanager.modules.postgametermination

import com.telvezo.android.cards.gameengine.gamemodel.CGame

/**
 * Shows a rewarded ad after a game if possible, then calls exactly one of the two callbacks; a
 * rewarded ad grants today's x2 score bonus (posting PostGameTerminationShowRewardedAdAction_x2bonus_enabled).
 */
object PostGameTerminationShowRewardedAdAction {
    fun executeIfNecessary(
        reason: String,
        eventualCompletedGame: CGame,
        declineAdCompletion: () -> Unit,
        acceptAdCompletion: () -> Unit
    ) {
        TODO("services")
    }

    @JvmName("executeIfNecessaryThen")
    fun executeIfNecessary(
        reason: String,
        game: CGame?,
        adShownCompletion: () -> Unit,
        adNotShownCompletion: () -> Unit
    ) {
        TODO("services")
    }

    /** True once a rewarded ad has granted today's x2 score bonus. */
    fun isRewardedAdPremiumAssignedForToday(): Boolean = TODO("services")
}
