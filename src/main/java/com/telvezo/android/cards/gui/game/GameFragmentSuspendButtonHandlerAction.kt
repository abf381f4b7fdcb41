/*
 * Callback that asks the current game fragment, if one exists, to suspend the game it was built
 * with.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.gamemodel.CGame

class GameFragmentSuspendButtonHandlerAction(private val game: CGame) : () -> Unit {

    override fun invoke() {
        GameFragment.eventualGameFragment?.suspendGame(game)
    }

}
