/*
 * Callback run once an interrupt is confirmed: it stops any playing soundtrack, then tears the
 * game down along a path chosen by the game's mode.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameMode
import com.telvezo.android.cards.startupmanager.modules.ModPostGameTermination
import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager

class GameFragmentInterruptConfirmedAction(private val game: CGame) : () -> Unit {

    override fun invoke() {
        ModSoundManager.stopPlayingEventualSoundtrack()

        // Online games are interrupted at once and the fragment is then destroyed; every other
        // mode first goes through post-game termination, which is given a callback that interrupts
        // the game and destroys the fragment.
        if (game.infos.mode == CGameMode.online) {
            // the second parameter keeps its default value
            GameManager.interruptEventualGame(true) { GameFragmentInterruptOnlineDestroyAction() }
        } else {
            ModPostGameTermination.executeIfNecessary(GameManager.eventualGame, true, GameFragmentInterruptLocalPostTerminationAction)
        }
    }

}
