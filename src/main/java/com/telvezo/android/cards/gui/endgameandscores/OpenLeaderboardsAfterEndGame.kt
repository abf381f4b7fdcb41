/*
 * Builds a callback that silences end-game sounds, stops automatic button presses and closes the
 * end-game dialog before leaving the screen.
 */
package com.telvezo.android.cards.gui.endgameandscores

import com.telvezo.android.cards.gui.menu.MainMenuFragment
import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager
import androidx.navigation.fragment.findNavController

fun EndGameAndScores.openLeaderboardsAfterEndGame(): () -> Unit {
    return {
        ModSoundManager.stopPlayingEventualEndGameSoundsInProgress()
        EndGameAndScores.eventualEndGameAndScores?.invalidateEventualAutomaticButtonPressers()
        EndGameAndScores.eventualEndGameAndScores?.dismissThisDialog()

        // Popping first returns to the main menu, whose registered instance then opens the
        // leaderboards; with no instance registered, nothing opens.
        findNavController().popBackStack()
        MainMenuFragment.eventualMainMenuFragment?.openLeaderboards()
    }
}
