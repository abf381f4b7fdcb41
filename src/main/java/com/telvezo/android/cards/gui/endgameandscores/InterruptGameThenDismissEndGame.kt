/*
 * Builds a callback that interrupts the current game with both flags false, passing the
 * dismiss-and-pop callback as its completion.
 */
package com.telvezo.android.cards.gui.endgameandscores

import com.telvezo.android.cards.gameengine.GameManager

fun EndGameAndScores.interruptGameThenDismissEndGame(): () -> Unit {
    return {
        GameManager.interruptEventualGame(false, false, dismissEndGameAndPopBackAfterInterrupt())
    }
}
