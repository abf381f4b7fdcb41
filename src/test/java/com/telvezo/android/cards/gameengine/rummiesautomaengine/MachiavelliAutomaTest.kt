package com.telvezo.android.cards.gameengine.rummiesautomaengine

import android.os.Looper
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.attachCardToMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.createNewMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.passTurnToNextPlayer
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.takeCardFromStock
import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker
import com.telvezo.android.cards.gameengine.movesgenerators.local.LocalAutomaMovesGenerator
import com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.mach.MachiavelliCardsPointsDetectorAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.mach.MachiavelliGeneratorStrengthTuner
import com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.mach.MachiavelliRummiesAutomaEngineAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.ECard
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EDeck
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPack
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AutomaticMovesSelector
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorData
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.MovesSelectionStrategy
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition
import com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.mach.MachiavelliStupidMovesDetector
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPlayerStrength
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AdmittedMeldsConfiguration
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AdversairesOpeningStatus
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AttachingCardDiscardMode
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardTakenFromDiscardPileUsage
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.ExtraConditionToPermitClose
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorConfiguration
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.PlayerOpeningStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Machiavelli automa through GameManager: from a position the test deals, south passes and east
 * plays its turn. Uids: suit * 13 + rank, hearts 0, diamonds 13, clubs 26, spades 39; rank 0 the ace.
 */
@RunWith(RobolectricTestRunner::class)
class MachiavelliAutomaTest {

    private val game get() = GameManager.game

    private fun shown() {
        shadowOf(Looper.getMainLooper()).idle()
        GameManager.proceedToNextPhaseIfNecessary(false)
    }

    private fun startGame(strength: Float) {
        Settings.settingsItems.getValue("southHumanPlayerStrength").value = strength
        GameManager.startSingleGameOffline()
        game.dealer = game.players.last()
        GameManager.modelCreatedAndVisualizedProceedWithMatchingPhase()
        repeat(7) { shown() }
    }

    /** East's moves in its turn over this table, which it must leave valid. */
    private fun eastPlays(hand: List<Int>, melds: List<List<Int>>, strength: Float = 1f): List<CPlayerMoveType> {
        startGame(strength)
        val east = game.players.first { it.playerID == "east" }
        val dealt = (hand + melds.flatten()).map { it.toByte() }
        game.players.forEach { p -> p.hand = CPack(p.hand.cards.filter { it.UID !in dealt }) }
        game.pack = CPack(game.pack.cards.filter { it.UID !in dealt })
        east.hand = CPack(game.cardsWithUUIDs(hand.map { it.toByte() }))
        game.melds = melds.map { CMeld(game.cardsWithUUIDs(it.map { uid -> uid.toByte() })) }
        GameManager.execute(game.southPlayer.playerID, CPlayerMove(passTurnToNextPlayer)) {}
        shown()
        repeat(1000) { if (game.currentPlayer === east) { Thread.sleep(5); shown() } }
        assertFalse(game.currentPlayer === east)
        assertTrue(game.melds.all { MeldsChecker().isValidMeld(it.cards) })
        return east.turns.last().significativeMoves.map { it.type }
    }

    @Test
    fun laysASetAndASequenceFromItsHand() {
        assertEquals(listOf(createNewMeld, createNewMeld, passTurnToNextPlayer), eastPlays(listOf(6, 19, 32, 14, 15, 16, 51), emptyList()))
        assertEquals(setOf(setOf(6, 19, 32), setOf(14, 15, 16)), game.melds.map { m -> m.cards.map { it.UID.toInt() }.toSet() }.toSet())
    }

    @Test
    fun attachesACardToATableMeld() {
        assertEquals(listOf(attachCardToMeld, passTurnToNextPlayer), eastPlays(listOf(5, 51), listOf(listOf(2, 3, 4))))
        assertEquals(listOf(2, 3, 4, 5), game.melds.single().cards.map { it.UID.toInt() })
    }

    @Test
    fun laysACardOnlyARearrangementAllowsWhenStrong() {
        val table = listOf(listOf(6, 19, 32, 45), listOf(7, 8, 9))
        assertEquals(listOf(createNewMeld, createNewMeld, passTurnToNextPlayer), eastPlays(listOf(5, 51), table))
        assertEquals(setOf(setOf(19, 32, 45), setOf(5, 6, 7, 8, 9)), game.melds.map { m -> m.cards.map { it.UID.toInt() }.toSet() }.toSet())
        assertEquals(listOf(takeCardFromStock, passTurnToNextPlayer), eastPlays(listOf(5, 51), table, strength = 0.5f))
    }

    @Test
    fun drawsWhenNothingCanBeLaid() {
        assertEquals(listOf(takeCardFromStock, passTurnToNextPlayer), eastPlays(listOf(0, 15, 30, 51), listOf(listOf(6, 19, 32))))
    }

    @Test
    fun theSelectorChoosesAsItsStrategyNames() {
        val pack = EPack((0 until 52).associate { it.toByte() to ECard(it.toByte(), false) })
        fun branch(vararg hand: Int) = GeneratorData(pack, EDeck(pack.cards(hand.map { it.toByte() })), EDeck(), EDeck(), emptyList(), emptyList(), false, 7)
        val twoKings = branch(12, 25)
        val threeAces = branch(0, 13, 26)
        val configuration = GeneratorConfiguration(false, false, EPlayerStrength.strong, 0, 0, AdmittedMeldsConfiguration(), 0, false, false, false, -1,
            false, false, false, false, ExtraConditionToPermitClose.none, 0, CardTakenFromDiscardPileUsage.useItFreely, false,
            AttachingCardDiscardMode.canBeFreelyDiscarded, false, false, false, false, false, AdversairesOpeningStatus.allOpened,
            PlayerOpeningStatus.alreadyOpened, true, null, true, false, false, CPlayerGameTablePosition.east, true, 4, false, null, MachiavelliStupidMovesDetector())
        fun select(strategy: MovesSelectionStrategy, vararg branches: GeneratorData) = AutomaticMovesSelector().selectMovesToBeExecuted(
            branches.toList(), configuration, MachiavelliCardsPointsDetectorAdapter(), MachiavelliGeneratorStrengthTuner(), strategy)
        assertTrue(select(MovesSelectionStrategy.zeroCardsInHandOtherwiseMinimumCardsCountInHand, threeAces, twoKings) === twoKings)
        assertTrue(select(MovesSelectionStrategy.zeroCardsInHandOtherwiseMinimumPointsInHand, twoKings, threeAces) === threeAces)
        val empty = branch()
        assertTrue(select(MovesSelectionStrategy.zeroCardsInHandOtherwiseMinimumPointsInHand, twoKings, empty) === empty)
    }

    @Test
    fun aCancelledTurnDeliversNothing() {
        startGame(1f)
        var delivered = false
        MachiavelliRummiesAutomaEngineAdapter().apply { generaMosseDaEffettuare { delivered = true }; cancel() }
        Thread.sleep(500)
        shown()
        assertFalse(delivered)
    }
}
