/*
 * Ends the interstitial-after-rewarded path when no interstitial was shown, handing the stored
 * game, delay and flag to the fragment's end-match scores display.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.gamemodel.CGame

internal class InterstitialAfterRewardedNotShownCallback(
    private val game: CGame,
    private val delayMillis: Long,
    private val delayApplied: Boolean,
    private val fragment: GameFragment
) : () -> Unit {
    override fun invoke() {
        fragment.deviceDependentShowEndMatchAndScoresController(fragment, game, delayMillis, delayApplied)
    }
}
