package com.telvezo.android.cards.startupmanager.modules.postgametermination

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.startupmanager.modules.ModAdvertisements

/** Shows an interstitial ad after a game if possible, then calls exactly one of the two callbacks. */
object PostGameTerminationShowInterstitialAdAction {
    fun executeIfNecessary(
        reason: String,
        eventualCompletedGame: CGame,
        declineAdCompletion: () -> Unit,
        acceptAdCompletion: () -> Unit
    ) {
        executeIfNecessary(reason, game = eventualCompletedGame, adShownCompletion = acceptAdCompletion, adNotShownCompletion = declineAdCompletion)
    }

    /** adShownCompletion runs once the ad has closed; adNotShownCompletion at once when none could be shown. */
    @JvmName("executeIfNecessaryThen")
    fun executeIfNecessary(
        reason: String,
        game: CGame?,
        adShownCompletion: () -> Unit,
        adNotShownCompletion: () -> Unit
    ) {
        if (!ModAdvertisements.presentedInterstitialAdIfPossibleAndNecessary(adShownCompletion)) adNotShownCompletion()
    }
}
