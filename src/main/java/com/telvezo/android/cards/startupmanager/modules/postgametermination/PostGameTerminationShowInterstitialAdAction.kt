package com.telvezo.android.cards.startupmanager.modules.postgametermination

import com.telvezo.android.cards.gameengine.gamemodel.CGame

/** Shows an interstitial ad after a game if possible, then calls exactly one of the two callbacks. */
object PostGameTerminationShowInterstitialAdAction {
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
}
