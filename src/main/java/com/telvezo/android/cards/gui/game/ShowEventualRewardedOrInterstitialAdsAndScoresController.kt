/*
 * Starts the post-game ad sequence and makes sure the end-match and scores display follows it. A
 * settings flag picks either a rewarded ad, whose not-shown path falls back to an interstitial, or
 * an interstitial alone. Every completion built here, on either branch, ends in the same fragment
 * call with the same game, delay and flag, so the paths differ only in which ads may appear first.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.startupmanager.modules.postgametermination.PostGameTerminationShowInterstitialAdAction
import com.telvezo.android.cards.startupmanager.modules.postgametermination.PostGameTerminationShowRewardedAdAction
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.showRewarededAdsAtGameIfPossibleOtherwiseInterstialOnesOnly

internal class ShowEventualRewardedOrInterstitialAdsAndScoresController(
    private val game: CGame,
    private val delayMillis: Long,
    private val delayApplied: Boolean,
    private val fragment: GameFragment
) : () -> Unit {
    override fun invoke() {
        // When true, a rewarded ad is tried first; if it is not shown, RewardedAdNotShownCallback
        // tries an interstitial before the scores appear.
        if (Settings.showRewarededAdsAtGameIfPossibleOtherwiseInterstialOnesOnly) {
            PostGameTerminationShowRewardedAdAction
                .executeIfNecessary(
                    "a",
                    game = game,
                    adShownCompletion = RewardedAdShownCallback(
                        game,
                        delayMillis,
                        delayApplied,
                        fragment
                    ),
                    adNotShownCompletion = RewardedAdNotShownCallback(
                        game,
                        delayMillis,
                        delayApplied,
                        fragment
                    )
                )
        } else {
            PostGameTerminationShowInterstitialAdAction
                .executeIfNecessary(
                    "c",
                    game = null,
                    adShownCompletion = InterstitialOnlyShownCallback(
                        game,
                        delayMillis,
                        delayApplied,
                        fragment
                    ),
                    adNotShownCompletion = InterstitialOnlyNotShownCallback(
                        game,
                        delayMillis,
                        delayApplied,
                        fragment
                    )
                )
        }
    }
}
