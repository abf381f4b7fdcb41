/*
 * Builds a callback that silences end-game sounds, stops the dialog's automatic button presses,
 * closes the dialog, then asks the game screen to confirm abandoning the running game; each step
 * is skipped when its object is absent.
 */
package com.telvezo.android.cards.gui.endgameandscores

import com.telvezo.android.cards.gui.game.GameFragment
import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager

fun EndGameAndScores.askToAbandonGameFromEndGame(): () -> Unit {
    return {
        ModSoundManager.stopPlayingEventualEndGameSoundsInProgress()
        EndGameAndScores.eventualEndGameAndScores?.invalidateEventualAutomaticButtonPressers()
        EndGameAndScores.eventualEndGameAndScores?.dismissThisDialog()
        GameFragment.eventualGameFragment?.askToAbandonCurrentGameInProgress()
    }
}
