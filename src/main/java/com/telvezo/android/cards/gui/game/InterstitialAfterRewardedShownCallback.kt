/*
 * Shown-completion of the interstitial tried after a rewarded ad was not shown; it forwards its
 * stored arguments unchanged to the fragment's end-match display.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.gamemodel.CGame

internal class InterstitialAfterRewardedShownCallback(
    private val game: CGame,
    private val delayMillis: Long,
    private val delayApplied: Boolean,
    private val fragment: GameFragment
) : () -> Unit {
    override fun invoke() {
        fragment.deviceDependentShowEndMatchAndScoresController(fragment, game, delayMillis, delayApplied)
    }
}
