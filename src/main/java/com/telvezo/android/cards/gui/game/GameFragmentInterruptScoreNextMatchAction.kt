/*
 * Callback that starts the next match of a score game for the game it was built with.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus

class GameFragmentInterruptScoreNextMatchAction(private val game: CGame) : () -> Unit {

    override fun invoke() {
        // The substatus is read when invoked, so if the game is no longer waiting for the next
        // match, nothing starts.
        if (game.infos.substatus == CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart) {
            GameManager.startNextMatchOfAScoreGame()
        }
    }

}
