/*
 * Runs the steps that follow a move on the updated game: an optional sound, then a timeline update
 * with flags derived from the move, then persistence in one case.
 */
package com.telvezo.android.cards.gameengine

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.persistence.PersistenceManager

internal class InternalExecuteUpdateCallback(private val move: CPlayerMove,
                                             private val manager: GameManager,
                                             private val playSound: Boolean,
                                             private val doNotExecuteCompletion: Boolean
) : (CGame) -> Unit
{
    override fun invoke(updatedGame: CGame)
    {
        manager.playSoundForMoveIfNecessary(updatedGame, move, playSound)

        // Only takeCardFromStock sets cardTakenFromStock, while both discard-pile types set
        // cardTakenFromDiscardPile; for example, createNewMeldTakginCardFromDiscardPile gives
        // false, true and false for the first three flags.
        GameManager.updateTimeline(updatedGame,
            cardTakenFromStock = move.type == CPlayerMoveType.takeCardFromStock,
            cardTakenFromDiscardPile = move.type == CPlayerMoveType.takeCardFromDiscardPile || move.type == CPlayerMoveType.createNewMeldTakginCardFromDiscardPile,
            smallStockTaken = move.type == CPlayerMoveType.takeSmallStockInHand,
            notSignificativeMove = !move.isSignificativeMove(),
            isUndoableMove = move.isUndoableMove(),
            doNotExecuteCompletion = doNotExecuteCompletion)

        val currentPlayer = updatedGame.getEventualCurrentPlayer()
        // The game is persisted only when a current player exists, that player is the human on
        // this device, and the move took a card from the stock.
        if (currentPlayer != null && currentPlayer.isHumanPlayerOnThisDevice && move.type == CPlayerMoveType.takeCardFromStock)
            PersistenceManager.persistCurrentGame()
    }
}
