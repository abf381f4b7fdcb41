/*
 * Takes the updated game and passes it to a new JokerManager, together with an
 * InternalExecuteUpdateCallback built from the same four constructor values.
 */
package com.telvezo.android.cards.gameengine

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gui.jokermanager.JokerManager

internal class InternalExecuteJokerCallback(private val move: CPlayerMove,
                                            private val manager: GameManager,
                                            private val playSound: Boolean,
                                            private val doNotExecuteCompletion: Boolean
) : (CGame) -> Unit
{
    override fun invoke(updatedGame: CGame)
    {
        // A fresh JokerManager is created on each invocation, and the move and both flags are
        // passed unchanged to the update step.
        JokerManager().processEventualJokersInSetsNeedingAReset(updatedGame, InternalExecuteUpdateCallback(move, manager, playSound, doNotExecuteCompletion))
    }
}
