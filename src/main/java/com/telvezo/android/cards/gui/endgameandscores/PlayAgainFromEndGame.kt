/*
 * Builds a callback that silences end-game sounds and asks the registered end-game screen to start
 * the game again; without one, only the sounds stop.
 */
package com.telvezo.android.cards.gui.endgameandscores

import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager

fun EndGameAndScores.playAgainFromEndGame(): () -> Unit {
    return {
        ModSoundManager.stopPlayingEventualEndGameSoundsInProgress()
        EndGameAndScores.eventualEndGameAndScores?.playAgain()
    }
}
