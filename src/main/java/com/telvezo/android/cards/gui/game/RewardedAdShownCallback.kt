/*
 * Completion for a shown rewarded ad: it tries no further ad and goes straight to the fragment's
 * end-match and scores display with the captured values.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.gamemodel.CGame

internal class RewardedAdShownCallback(
    private val game: CGame,
    private val delayMillis: Long,
    private val delayApplied: Boolean,
    private val fragment: GameFragment
) : () -> Unit {
    override fun invoke() {
        fragment.deviceDependentShowEndMatchAndScoresController(fragment, game, delayMillis, delayApplied)
    }
}
