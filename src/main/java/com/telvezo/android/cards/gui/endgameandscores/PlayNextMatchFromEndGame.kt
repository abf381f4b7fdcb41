/*
 * Builds a callback that forwards to the registered end-game screen's playNextMatch, or does
 * nothing.
 */
package com.telvezo.android.cards.gui.endgameandscores

fun EndGameAndScores.playNextMatchFromEndGame(): () -> Unit {
    return {
        EndGameAndScores.eventualEndGameAndScores?.playNextMatch()
    }
}
