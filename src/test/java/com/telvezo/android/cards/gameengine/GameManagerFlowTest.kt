/*
 * Plays whole offline games through GameManager with no renderer or automa engine running: the
 * test stands in for both, calling proceedToNextPhaseIfNecessary after each update and scripting
 * every move. It stacks the pack once the opening phases have run, so south holds a known hand
 * that can be laid out. It then checks dealing, turn order, the pass-turn rules, undo, restoring
 * after a restart and a two-match score game. The helpers must run in the order the phases need:
 * start, dealMatch, then the automas' and south's turns.
 */
package com.telvezo.android.cards.gameengine

import android.os.Looper
import com.telvezo.android.cards.R
import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.createNewMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.passTurnToNextPlayer
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.takeCardFromStock
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.persistence.PersistenceManager
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.utils.localized
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Whole offline games driven through GameManager and its callbacks; the test plays the renderer, the human and the automas. */
@RunWith(RobolectricTestRunner::class)
class GameManagerFlowTest {

    /** Hearts ace to queen, and three kings: all of it can be laid. */
    private val southCards = (0..11) + listOf(12, 25, 38)

    /**
     * Read again at each use, so after destroy and restore it names the restored game.
     */
    private val game get() = GameManager.game

    /** No game, renderer or posted work that an earlier test left behind. */
    @Before
    @After
    fun clean() {
        GameManager.destroy()
        GameCardsRenderer.destroy()
        // Runs anything still posted to the main looper, so no callback from one test lands in the
        // next.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A card's UID is a byte, and it is compared here as an Int.
     */
    private fun ids(cards: List<CCard>) = cards.map { it.UID.toInt() }

    private fun move(type: CPlayerMoveType, build: CPlayerMove.() -> Unit = {}) = CPlayerMove(type).apply(build)

    /** The renderer's part: it shows the model update, then GameManager goes on. */
    private fun shown() {
        shadowOf(Looper.getMainLooper()).idle()
        // False is passed on each step, as the renderer would after showing the update.
        GameManager.proceedToNextPhaseIfNecessary(false)
    }

    /** Runs the phases of a match up to its first turn, with the shuffled pack stacked so that south is dealt southCards. */
    private fun dealMatch() {
        // The two phases that come before the pack is stacked.
        shown()
        shown()
        // Of the 104 card IDs, the 89 that are not south's are left for the other three players
        // and the stock.
        var others = (0 until 104) - southCards.toSet()
        // Dealing order starts with the player after the dealer and covers all four players.
        val order = generateSequence(game.playerAfter(game.dealer)) { game.playerAfter(it) }.take(4).toList()
        val hands = order.map { p -> if (p.isSouthPlayer) southCards else others.take(15).also { others = others.drop(15) } }
        // The pack is dealt round by round: the first 60 cards hold card r of each hand in turn
        // order, and the 44 unused IDs follow, which leaves the 44-card stock checked later.
        game.pack = CPack(game.cardsWithUUIDs(((0 until 15).flatMap { round -> hands.map { it[round] } } + others).map { it.toByte() }))
        // The five phases that deal the stacked pack.
        repeat(5) { shown() }
    }

    /** The automas' engine is issue #7's: here each automa draws and passes, as one batch of moves. */
    private fun automasPlayUntilSouthsTurn(): List<String> {
        val movers = mutableListOf<String>()
        while (!game.currentPlayer.isSouthPlayer) {
            val mover = game.currentPlayer
            movers += mover.playerID
            // Drawing and passing are sent together as one batch tagged "test", standing in for an
            // automa's turn.
            GameManager.execute("test", mover.playerID, listOf(move(takeCardFromStock), move(passTurnToNextPlayer))) {}
            shown()
            // Execution completes on the main looper asynchronously: the loop sleeps and idles
            // only while the mover's last turn lacks both moves, for at most 200 × 10 ms = 2 s.
            repeat(200) { if (mover.turns.last().significativeMoves.size < 2) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
            shown()
        }
        // Once south is current, one more step lets the manager settle south's turn.
        shown()
        return movers
    }

    private fun lay(vararg uids: Int) {
        GameManager.execute(game.southPlayer.playerID, move(createNewMeld) { createNewMeld_newMeldCardsUIDS = uids.map { it.toByte() } }) {}
        shown()
    }

    private fun southPressesDone(): PassTurnRulesCheckResult {
        // The result is returned even on failure, so a test can assert its errorMessage.
        val result = GameManager.checkPassTurnMandatoryRulesForSouthPlayer(emptyList(), emptyList(), true)
        if (result.success) {
            GameManager.execute(game.southPlayer.playerID, move(passTurnToNextPlayer)) {}
            shown()
        }
        return result
    }

    private fun startSingleGameWithSouthFirst() {
        GameManager.startSingleGameOffline()
        // With the last player as dealer, south plays first: the first automa loop finds south
        // already current and returns no movers.
        game.dealer = game.players.last()
        GameManager.modelCreatedAndVisualizedProceedWithMatchingPhase()
        dealMatch()
    }

    @Test
    fun aSingleGameIsDealtPlayedInTurnsAndWonByEmptyingTheHand() {
        startSingleGameWithSouthFirst()
        assertEquals(southCards, ids(game.southPlayer.hand.cards))
        // Four hands of 15 cards, and 104 - 60 = 44 cards left in the stock.
        assertEquals(listOf(15, 15, 15, 15, 44), game.players.map { it.hand.size } + game.pack.size)
        // All 104 cards are distinct across the stock and the hands.
        assertEquals(104, (game.pack.cards + game.players.flatMap { it.hand.cards }).toSet().size)
        assertTrue(game.discardPile.cards.isEmpty() && game.smallStocks.isEmpty())
        assertEquals(listOf<String>(), automasPlayUntilSouthsTurn())

        // Pressing Done before laying or drawing is refused.
        assertEquals(localized(R.string.rules_layACardOrDraw), southPressesDone().errorMessage)
        lay(0, 1, 2)
        lay(3, 4)
        // The two-card meld 3,4 makes the table invalid until card 5 is attached to it below.
        assertEquals(localized(R.string.rules_invalidMelds), southPressesDone().errorMessage)
        GameManager.execute(game.southPlayer.playerID, move(CPlayerMoveType.attachCardToMeld) {
            attachCardToMeld_toMeldContainingCardUID = 3
            attachCardToMeld_cardToBeAttacchedUIDs = listOf(5)
        }) {}
        shown()
        assertEquals(listOf(listOf(0, 1, 2), listOf(3, 4, 5)), game.melds.map { ids(it.cards) })
        assertTrue(southPressesDone().success)

        assertEquals(listOf("east", "north", "west"), automasPlayUntilSouthsTurn())
        // Turn UIDs follow the order of play, listed by player: south has 1 and 5, east 2, north 3
        // and west 4.
        assertEquals(listOf(1, 5, 2, 3, 4), game.players.flatMap { p -> p.turns.map { it.UID } })
        GameManager.execute(game.southPlayer.playerID, move(CPlayerMoveType.attachCardToMeld) {
            attachCardToMeld_toMeldContainingCardUID = 3
            attachCardToMeld_cardToBeAttacchedUIDs = listOf(6)
        }) {}
        GameManager.execute(game.southPlayer.playerID, move(CPlayerMoveType.moveCardToHand) {
            moveCardToHand_cardsToBeMoved = listOf(3)
            moveCardToHand_playerID = game.southPlayer.playerID
        }) {}
        shown()
        assertEquals(listOf(listOf(0, 1, 2), listOf(4, 5, 6)), game.melds.map { ids(it.cards) })
        assertEquals(localized(R.string.rules_tableCardsStayOnTable), southPressesDone().errorMessage)
        // Undoing to the turn's start brings back the melds 0,1,2 and 3,4,5 and south's nine
        // remaining cards.
        GameManager.undoToTurnBegin()
        shown()
        lay(6, 7, 8, 9, 10, 11)
        // Together with 6..11, these lay south's last cards, and passing with an empty hand wins
        // the single game.
        lay(12, 25, 38)
        assertTrue(southPressesDone().success)
        assertEquals(CGameStatus.completed to CGameSubstatus.singleGameCompletedShowingWinner, game.infos.status to game.infos.substatus)
        assertTrue(game.isThisDevicePlayerTheGameWinner && game.isThisDevicePlayerTheTurnWinner)
    }

    @Test
    fun undoGoesBackAMoveOrToTheTurnBeginAndADrawEndsTheTurnAndIsRestoredAtTheNextRun() {
        startSingleGameWithSouthFirst()
        automasPlayUntilSouthsTurn()
        // Nothing is undoable at the start of a turn.
        assertFalse(GameManager.isUndoPossible())
        lay(0, 1, 2)
        lay(3, 4, 5)
        // Undoing one move removes only the last meld, and the undo is still under way until the
        // renderer step.
        GameManager.undoToPreviousMove()
        assertTrue(GameManager.isUndoing())
        shown()
        assertEquals(listOf(listOf(0, 1, 2)), game.melds.map { ids(it.cards) })
        assertEquals(southCards - listOf(0, 1, 2), ids(game.southPlayer.hand.cards))
        lay(3, 4, 5)
        GameManager.undoToTurnBegin()
        shown()
        assertTrue(game.melds.isEmpty())
        assertEquals(southCards, ids(game.southPlayer.hand.cards))
        assertFalse(GameManager.isUndoPossible())

        val drawn = game.pack.cards.first()
        // Taking a card from the stock ends south's turn on its own, so east becomes current.
        GameManager.execute(game.southPlayer.playerID, move(takeCardFromStock)) {}
        shown()
        assertEquals("east", game.currentPlayer.playerID)
        val hands = game.players.map { ids(it.hand.cards) }
        // The game is destroyed and reloaded from what was persisted, as at a new run.
        GameManager.destroy()
        assertTrue(PersistenceManager.restoredLastPersistedGameIfAny())
        assertEquals(hands, game.players.map { ids(it.hand.cards) })
        // The drawn card's byte UID is matched against south's hand, mapped back to bytes.
        assertTrue(drawn.UID in ids(game.southPlayer.hand.cards).map { it.toByte() })
        // Restarting the restored game keeps east as the current player.
        assertTrue(GameManager.restartedGameAfterRestoreCompletedIfNecessary())
        shown()
        assertEquals("east", game.currentPlayer.playerID)
    }

    @Test
    fun aScoreGameGoesOnMatchAfterMatchTillItsLastOne() {
        // The score game then runs for two matches.
        Settings.settingsItems.getValue("turnsToCompletePointBasedGame").value = 2
        GameManager.startScoreGameOffline()
        GameManager.modelCreatedAndVisualizedProceedWithMatchingPhase()
        repeat(2) { match ->
            if (match > 0) {
                assertEquals(CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart, game.infos.substatus)
                GameManager.startNextMatchOfAScoreGame()
            }
            dealMatch()
            automasPlayUntilSouthsTurn()
            // South lays its whole hand in its first turn, which ends each match with south as
            // winner.
            lay(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)
            lay(12, 25, 38)
            assertTrue(southPressesDone().success)
        }
        assertEquals(CGameStatus.completed to CGameSubstatus.scoreGameCompletedShowingWinnerAndFinalScores, game.infos.status to game.infos.substatus)
        // South scores 0 in each of the two matches.
        assertEquals(listOf(0, 0), game.southPlayer.scores.map { it.points })
        assertTrue(game.players.filter { !it.isSouthPlayer }.all { it.scores.size == 2 && it.scores[1].points >= it.scores[0].points })
        assertTrue(game.isThisDevicePlayerTheGameWinner)
    }
}
