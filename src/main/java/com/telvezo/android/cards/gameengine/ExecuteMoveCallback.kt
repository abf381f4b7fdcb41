/*
 * Runs the captured gesture-completion function first, then passes the move captured at
 * construction to GameManager.evidenceSmallStockCanBeTakenIfPossibleAndNecessary.
 */
package com.telvezo.android.cards.gameengine

import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove

internal class ExecuteMoveCallback(private val humanPlayerOnThisDeviceGestureCompletion: () -> Unit,
                                   private val move: CPlayerMove): () -> Unit {

    override fun invoke()
    {
        humanPlayerOnThisDeviceGestureCompletion()
        // This call starts only after the completion function has returned.
        GameManager.evidenceSmallStockCanBeTakenIfPossibleAndNecessary(move)
    }
}
