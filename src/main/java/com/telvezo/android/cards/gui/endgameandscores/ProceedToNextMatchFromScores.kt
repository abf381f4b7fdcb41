/*
 * Builds a callback that only tells the game screen to proceed to the next match, leaving sounds
 * and the dialog untouched.
 */
package com.telvezo.android.cards.gui.endgameandscores

import com.telvezo.android.cards.gui.game.GameFragment

fun EndGameAndScores.proceedToNextMatchFromScores(): () -> Unit {
    return {
        GameFragment.eventualGameFragment?.matchOfScoreGameCompletedProceedToNextMatch()
    }
}
