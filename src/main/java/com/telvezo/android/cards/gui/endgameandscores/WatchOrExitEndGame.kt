/*
 * Builds the callback for the watch-or-exit choice. After silencing sounds and stopping automatic
 * presses, it picks one of three paths from the game's status and the watch button's visibility.
 */
package com.telvezo.android.cards.gui.endgameandscores

import android.view.View
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.startupmanager.modules.ModPostGameTermination
import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager

fun EndGameAndScores.watchOrExitEndGame(): () -> Unit {
    return {
        ModSoundManager.stopPlayingEventualEndGameSoundsInProgress()
        EndGameAndScores.eventualEndGameAndScores?.invalidateEventualAutomaticButtonPressers()

        // A completed game runs post-game termination, then the dismiss-and-pop callback is built
        // and invoked at once.
        if (GameManager.eventualGame?.infos?.status == CGameStatus.completed) {

            ModPostGameTermination.executeIfNecessary(GameManager.eventualGame) { dismissEndGameAndPopBack()() }
        } else if (_binding.watchGameButton.visibility != View.VISIBLE) {

            // With the watch button hidden, only the dialog closes; the game is neither terminated
            // nor interrupted.
            EndGameAndScores.eventualEndGameAndScores?.dismissThisDialog()
        } else {

            // Otherwise the unfinished game goes through post-game termination, is interrupted,
            // and then the dialog closes and the back stack pops.
            ModPostGameTermination.executeIfNecessary(GameManager.eventualGame) { interruptGameThenDismissEndGame()() }
        }
    }
}
