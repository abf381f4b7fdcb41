/*
 * Tests the rules in CGame, CPack and CPlayer with a two-player offline score game of South and
 * East. The rules covered are pack building and shuffling, the match winner and recorded scores,
 * the end-of-game detector chosen in Settings, and the draw checks. Each test sets hands, scores,
 * turns or the pack directly on the shared player and game fields, then asserts what the model
 * works out from them.
 */
package com.telvezo.android.cards.gameengine.gamemodel

import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameModelRulesTest {

    private val south = CPlayer("s", "South", true, true, CPlayerGameTablePosition.south)
    private val east = CPlayer("e", "East", false, false, CPlayerGameTablePosition.east)
    private val game = CGame(CGameInfos(CGameMode.offline, CGameType.score), listOf(south, east))

    /**
     * Builds a first-deck card from its uid, color ordinal times 13 plus value ordinal.
     */
    private fun card(value: CCardValue, color: CCardColor) = CCard((color.ordinal * 13 + value.ordinal).toByte())

    /**
     * A turn whose significative moves are the given types in order; the draw check and the
     * took-a-card-from-stock checks read these moves.
     */
    private fun turn(vararg types: CPlayerMoveType) = CTurn(0, 0).apply { types.forEach { significativeMoves.add(CPlayerMove(it)) } }

    @Test
    fun thePackHoldsTwoDecksOfDistinctCardsAndShufflingKeepsThem() {
        val pack = CPack.buildPack()
        // 104 distinct uids, and each of 52 value-color pairs present exactly twice, show two full
        // decks with no jokers or pinelle.
        assertEquals(104, pack.cards.map { it.UID }.toSet().size)
        assertEquals(List(52) { 2 }, pack.cards.groupBy { it.value to it.color }.values.map { it.size })
        assertFalse(pack.cards.any { it.isJokerOrPinella() })
        val uids = pack.cards.map { it.UID }
        pack.shuffle()
        // Sorted uids that match before and after show that shuffling only reorders the cards.
        assertEquals(uids.sorted(), pack.cards.map { it.UID }.sorted())
    }

    @Test
    fun theEmptyHandWinsAndTheOthersScoreTheirHandPointsTillTheSettingsEndTheGame() {
        south.hand = CPack()
        east.hand = CPack(listOf(card(CCardValue.king, CCardColor.hearts), card(CCardValue.ace, CCardColor.spades), card(CCardValue.seven, CCardColor.clubs)))
        assertEquals(south, game.eventualMatchWinner())
        // 18 is what pointsInHand sums for East's king, ace and seven.
        assertEquals(18, east.pointsInHand())
        // Recording twice with unchanged hands gives East entries of 18 then 36, while South, with
        // no cards, stays at 0.
        game.recordMatchScores()
        game.recordMatchScores()
        assertEquals(listOf(0, 0), south.scores.map { it.points })
        assertEquals(listOf(18, 36), east.scores.map { it.points })
        assertEquals(listOf(south), game.gameWinners())
        // With the default detector the game is not complete; once the points-based detector is
        // chosen with a limit of 36, East's 36 completes it.
        assertFalse(game.isScoreGameCompleted())
        Settings.settingsItems.getValue("multipleTurnsEndGameDetector").value = "PointsBasedEndGameDetector"
        Settings.settingsItems.getValue("pointsToCompletePointBasedGame").value = 36
        assertTrue(game.isScoreGameCompleted())
    }

    @Test
    fun drawsComeFromEqualPointsOrFromAStuckTableWithAnEmptyStock() {
        south.scores = listOf(CScore(10), CScore(15))
        east.scores = listOf(CScore(12), CScore(17))
        // The two draw checks read scores differently: 10 and 15 against 12 and 17 satisfy the
        // points check but not the victory-points check, while East's single 15 satisfies the
        // latter, and then both players are winners.
        assertTrue(game.isDrewBecauseAllOpponentsHaveTheSamePoints())
        assertFalse(game.isDrewBecauseAllOpponentsHaveTheSameVictoryPoints())
        east.scores = listOf(CScore(15))
        assertTrue(game.isDrewBecauseAllOpponentsHaveTheSameVictoryPoints())
        assertEquals(listOf(south, east), game.gameWinners())

        // An empty stock is part of a drawn match; the turns decide the rest.
        game.pack = CPack()
        south.turns = listOf(turn(CPlayerMoveType.passTurnToNextPlayer))
        east.turns = listOf(turn(CPlayerMoveType.takeCardFromStock, CPlayerMoveType.passTurnToNextPlayer))
        // East's turn that took from the stock keeps the match open; adding a turn that only
        // passes makes it drawn.
        assertFalse(game.isMatchDrawn())
        east.turns = east.turns + turn(CPlayerMoveType.passTurnToNextPlayer)
        assertTrue(game.isMatchDrawn())
        // East's previous turn took from the stock and its last one did not.
        assertTrue(east.tookACardFromStockDuringHisPreviousTurn())
        assertFalse(east.tookACardFromStockDuringHisLastTurn())
    }
}
