/*
 * Runs when the rewarded ad was not shown and falls back to an interstitial attempt for the same
 * game. Both of its completions end in the same fragment call with the same arguments, so the
 * end-match display follows whether or not the interstitial appears.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.startupmanager.modules.postgametermination.PostGameTerminationShowInterstitialAdAction

internal class RewardedAdNotShownCallback(
    private val game: CGame,
    private val delayMillis: Long,
    private val delayApplied: Boolean,
    private val fragment: GameFragment
) : () -> Unit {
    override fun invoke() {
        PostGameTerminationShowInterstitialAdAction
            .executeIfNecessary(
                "b",
                game = game,
                adShownCompletion = InterstitialAfterRewardedShownCallback(
                    game,
                    delayMillis,
                    delayApplied,
                    fragment
                ),
                adNotShownCompletion = InterstitialAfterRewardedNotShownCallback(
                    game,
                    delayMillis,
                    delayApplied,
                    fragment
                )
            )
    }
}
