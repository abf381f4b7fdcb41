/*
 * Completion used when the interstitial-only branch shows no ad; it calls the fragment's end-match
 * and scores display with the captured game, delay and flag.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.gamemodel.CGame

internal class InterstitialOnlyNotShownCallback(
    private val game: CGame,
    private val delayMillis: Long,
    private val delayApplied: Boolean,
    private val fragment: GameFragment
) : () -> Unit {
    override fun invoke() {
        fragment.deviceDependentShowEndMatchAndScoresController(fragment, game, delayMillis, delayApplied)
    }
}
