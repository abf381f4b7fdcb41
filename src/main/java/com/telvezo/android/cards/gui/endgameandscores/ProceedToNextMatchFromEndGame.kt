/*
 * Builds a callback that silences end-game sounds, stops automatic button presses, closes the
 * dialog and tells the game screen to proceed to the next match of a score game.
 */
package com.telvezo.android.cards.gui.endgameandscores

import com.telvezo.android.cards.gui.game.GameFragment
import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager

fun EndGameAndScores.proceedToNextMatchFromEndGame(): () -> Unit {
    return {
        ModSoundManager.stopPlayingEventualEndGameSoundsInProgress()
        EndGameAndScores.eventualEndGameAndScores?.invalidateEventualAutomaticButtonPressers()
        EndGameAndScores.eventualEndGameAndScores?.dismissThisDialog()
        GameFragment.eventualGameFragment?.matchOfScoreGameCompletedProceedToNextMatch()
    }
}
