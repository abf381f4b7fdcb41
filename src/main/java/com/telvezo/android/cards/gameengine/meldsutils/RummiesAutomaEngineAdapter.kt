/*
 * Base for the automatic players: a subclass works out the current player's turn, typically with a
 * generator stored in movesGenerator, and hands the chosen GeneratorData to executeSelectedMoves.
 * That method turns the engine moves, in order, into CPlayerMove values and calls completion.
 * cancel() may be called from another thread and only sets a volatile flag, which
 * executeSelectedMoves checks first. The protected helpers read GameManager.game each time they
 * are called, so they describe whichever player is current at that moment.
 */
package com.telvezo.android.cards.gameengine.meldsutils

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.AttachCardToMeldMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.CreateNewMeldMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.DiscardCardToPitMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.PassTurnToNextPlayerMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromPitMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromStockMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPlayerStrength
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AdmittedMeldsConfiguration
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AdversairesOpeningStatus
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AutomaticMovesGenerator
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorData
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.PlayerOpeningStatus

/**
 * Base of the per-game automatic players: one adapter computes one turn of the current player and
 * delivers its moves, at most once and never after cancel().
 */
abstract class RummiesAutomaEngineAdapter {
    /** Set on the main thread, read on the generator's. */
    @Volatile
    protected var cancelled = false
        /**
         * Only this class can set the flag, and the only assignment sets it to true, so once an
         * adapter is cancelled it stays cancelled.
         */
        private set

    /** The generator of the flow being run; each flow replaces it. */
    protected var movesGenerator: AutomaticMovesGenerator? = null

    /**
     * The result should go through executeSelectedMoves so that the cancel check applies; calling
     * completion directly skips that check.
     */
    abstract fun generaMosseDaEffettuare(completion: (List<CPlayerMove>) -> Unit)

    /**
     * A generation that is already running is not stopped. Only the delivery of its result is
     * suppressed.
     */
    fun cancel() {
        cancelled = true
    }

    /** Turns the engine moves of selected into player moves and gives them to completion. */
    protected fun executeSelectedMoves(selected: GeneratorData, completion: (List<CPlayerMove>) -> Unit) {
        // When cancelled, completion is not called at all, not even with an empty list.
        if (cancelled) return
        // mapNotNull keeps the order of the generated moves and drops both the no-discard marker
        // and any engine move with no matching case. For example, [take from stock, create meld,
        // discard 127, pass] gives three player moves.
        completion(selected.generatedMoves.mapNotNull { move ->
            when (move) {
                is TakeCardFromStockMove -> CPlayerMove(CPlayerMoveType.takeCardFromStock).apply { takeCardFromStock_takenCardsUIDS = move.cardsUIDS }
                is TakeCardFromPitMove -> CPlayerMove(CPlayerMoveType.takeCardFromDiscardPile).apply { takeCardFromDiscardPile_takenCardsUIDS = move.discardedPileUIDS.map { it.uid } }
                is CreateNewMeldMove -> CPlayerMove(CPlayerMoveType.createNewMeld).apply { createNewMeld_newMeldCardsUIDS = move.cardsUIDS }
                is AttachCardToMeldMove -> CPlayerMove(CPlayerMoveType.attachCardToMeld).apply {
                    // The target meld is identified by one of its card uids, because engine melds
                    // (EMeld) carry only card uids.
                    attachCardToMeld_toMeldContainingCardUID = move.toMeldContainingCardUID
                    attachCardToMeld_cardToBeAttacchedUIDs = move.cardsUIDS
                    attachCardToMeld_atPosition = move.position
                }
                // Uid 127 means no discard.
                is DiscardCardToPitMove -> if (move.discardedCardUID == 127.toByte()) null
                    else CPlayerMove(CPlayerMoveType.discardCardToDiscardPile).apply { discardCardToDiscardPile_discardedCardUIDs = listOf(move.discardedCardUID) }
                is PassTurnToNextPlayerMove -> CPlayerMove(CPlayerMoveType.passTurnToNextPlayer)
                else -> null
            }
        })
    }

    /**
     * Maps the numeric strength into a bucket through EPlayerStrength(Float): 0.39 gives weak, 0.5
     * gives medium, and 0.7 or more gives strong.
     */
    protected fun currentPlayerStrength(): EPlayerStrength = GameManager.game.let { EPlayerStrength(it.currentPlayer.strength(it)) }

    /**
     * Returns the shared allOpened instance, with every flag false, whatever the table holds.
     */
    protected fun adversairesOpeningStatus(): AdversairesOpeningStatus = AdversairesOpeningStatus.allOpened

    /**
     * Returns alreadyOpened for every player.
     */
    protected fun playerOpeningStatus(): PlayerOpeningStatus = PlayerOpeningStatus.alreadyOpened

    /** true ascending, false descending, null either. */
    protected fun sequenceOrientationAscendingElseDescendingOrFreeIfOptional(): Boolean? = null

    /**
     * True once game.pack has no cards left; game.pack is the stock that CreateDiscardPile takes
     * its first card from.
     */
    protected val theGameSeemsStalledIncreaseOpponentStrength: Boolean
        get() = GameManager.game.pack.cards.isEmpty()

    companion object {
        // A new default configuration is built on each call, and it can be built without an
        // adapter instance.
        fun buildAdmittedMeldsConfiguration(): AdmittedMeldsConfiguration = AdmittedMeldsConfiguration()
    }
}
