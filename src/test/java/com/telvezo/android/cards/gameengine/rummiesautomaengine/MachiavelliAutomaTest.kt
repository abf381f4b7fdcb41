/*
 * Runs the Machiavelli automa from start to finish under Robolectric. startGame begins an offline
 * single game with the last player as dealer. deal overwrites hands, table melds and the discard
 * pile, South passes, and playUntil keeps the main looper and the automas' worker moving until
 * East has played. Other tests call the moves selector and the Scala40 adapter directly, check
 * that a cancelled generation delivers nothing, and let the automas play a whole game.
 * GameManager, GameCardsRenderer and Settings are shared singletons, so stop() runs after every
 * test and at the start of each startGame to drop games and pending work.
 */
package com.telvezo.android.cards.gameengine.rummiesautomaengine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.gameengine.gamemodel.CTurn
import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.attachCardToMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.createNewMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.discardCardToDiscardPile
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.passTurnToNextPlayer
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.takeCardFromDiscardPile
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.takeCardFromStock
import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.gameengine.movesgenerators.local.LocalAutomaMovesGenerator
import com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.mach.MachiavelliCardsPointsDetectorAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.mach.MachiavelliGeneratorStrengthTuner
import com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.mach.MachiavelliRummiesAutomaEngineAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.sc40.Scala40RummiesAutomaEngineAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.ECard
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EDeck
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPack
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AutomaticMovesGenerator
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AutomaticMovesSelector
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorData
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.MovesSelectionStrategy
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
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
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedLooper
import java.util.concurrent.CountDownLatch

/**
 * The Machiavelli automa through GameManager: from a position the test deals, south passes and east
 * plays its turn. Uids: suit * 13 + rank, hearts 0, diamonds 13, clubs 26, spades 39; rank 0 the ace.
 */
@RunWith(RobolectricTestRunner::class)
class MachiavelliAutomaTest {

    /**
     * Read through GameManager on each access, so it follows whichever game startGame created
     * last.
     */
    private val game get() = GameManager.game

    /**
     * Runs everything queued on the main looper, then asks GameManager to move to its next phase,
     * as the renderer would after showing it.
     */
    private fun shown() {
        shadowOf(Looper.getMainLooper()).idle()
        GameManager.proceedToNextPhaseIfNecessary(false)
    }

    /** Waits for the automas' worker to finish what it was given; its callbacks post to the main looper. */
    private fun joinWorker() {
        // Queues an empty block on the worker and blocks until it completes, so work queued before
        // it has had its turn.
        runBlocking { withContext(AutomaticMovesGenerator.worker) {} }
    }

    /**
     * Plays the renderer's part until done(), which may start a turn, holds; between steps it waits for
     * what the automas' worker and GameManager's timer post to the main looper.
     */
    private fun playUntil(done: () -> Boolean) {
        // 20,000 rounds limit the loop; on running out, the failure reports the game status,
        // substatus and current player.
        repeat(20_000) {
            if (done()) return
            shown()
            // With done() still false and no renderer step pending, only the worker or a timer can
            // move the game on: the worker is joined, then poll waits for a post, and the isIdle
            // check fails the test if nothing was posted.
            if (!done() && GameManager.executeAtVisualRenderingCompletion == null) {
                joinWorker()
                // Something must come; the minute only stops a test that would otherwise hang.
                (shadowOf(Looper.getMainLooper()) as ShadowPausedLooper).poll(60_000)
                assertFalse(shadowOf(Looper.getMainLooper()).isIdle)
            }
        }
        fail("${game.infos.status} ${game.infos.substatus} ${game.currentPlayer.playerID}")
    }

    /** No game or renderer, and nothing of one left running on the worker or the main looper. */
    @After
    fun stop() {
        // The game and renderer are destroyed first, so no new work is queued while the worker and
        // main looper are drained.
        GameManager.destroy()
        GameCardsRenderer.destroy()
        joinWorker()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startGame(strength: Float) {
        // Clearing first lets one test start several games, as eastPlays does when called twice.
        stop()
        // Set before the game starts; in laysACardOnlyARearrangementAllowsWhenStrong, East's moves
        // differ between 1 and 0.5.
        Settings.settingsItems.getValue("southHumanPlayerStrength").value = strength
        GameManager.startSingleGameOffline()
        // The last player deals, so that South's pass in eastPlays comes first and East's turn
        // follows.
        game.dealer = game.players.last()
        GameManager.modelCreatedAndVisualizedProceedWithMatchingPhase()
        // Seven steps of shown carry the new game through its opening phases before a test changes
        // cards.
        repeat(7) { shown() }
    }

    /** Gives player this hand, and puts these melds on the table and this discard pile. */
    private fun deal(player: String, hand: List<Int>, melds: List<List<Int>>, pit: List<Int> = emptyList()) {
        // Every listed uid is first removed from all hands and the stock, so that each card is in
        // one place only; the named player's other cards are dropped, not returned to the stock.
        val dealt = (hand + melds.flatten() + pit).map { it.toByte() }
        game.players.forEach { p -> p.hand = CPack(p.hand.cards.filter { it.UID !in dealt }) }
        game.pack = CPack(game.pack.cards.filter { it.UID !in dealt })
        // cardsWithUUIDs fetches the game's card objects by uid for the hand, each meld and the
        // pile.
        game.players.first { it.playerID == player }.hand = CPack(game.cardsWithUUIDs(hand.map { it.toByte() }))
        game.melds = melds.map { CMeld(game.cardsWithUUIDs(it.map { uid -> uid.toByte() })) }
        game.discardPile = CPack(game.cardsWithUUIDs(pit.map { it.toByte() }))
    }

    /** East's moves in its turn over this table, which it must leave valid. */
    private fun eastPlays(hand: List<Int>, melds: List<List<Int>>, strength: Float = 1f): List<CPlayerMoveType> {
        startGame(strength)
        val east = game.players.first { it.playerID == "east" }
        deal("east", hand, melds)
        // South passes so that East's turn begins; the completion callback does nothing.
        GameManager.execute(game.southPlayer.playerID, CPlayerMove(passTurnToNextPlayer)) {}
        // Done once East has at least one turn and the turn has moved on from East.
        playUntil { east.turns.isNotEmpty() && game.currentPlayer !== east }
        // However East played, every meld on the table must still be valid.
        assertTrue(game.melds.all { MeldsChecker().isValidMeld(it.cards) })
        // Only the significative moves of East's last turn are returned, in order.
        return east.turns.last().significativeMoves.map { it.type }
    }

    @Test
    fun laysASetAndASequenceFromItsHand() {
        // 6, 19, 32 are the sevens of hearts, diamonds and clubs; 14, 15, 16 are the two, three
        // and four of diamonds; 51, the king of spades, stays in hand.
        assertEquals(listOf(createNewMeld, createNewMeld, passTurnToNextPlayer), eastPlays(listOf(6, 19, 32, 14, 15, 16, 51), emptyList()))
        assertEquals(setOf(setOf(6, 19, 32), setOf(14, 15, 16)), game.melds.map { m -> m.cards.map { it.UID.toInt() }.toSet() }.toSet())
    }

    @Test
    fun attachesACardToATableMeld() {
        // Hearts three-four-five (2, 3, 4) takes the six of hearts, uid 5, at its tail.
        assertEquals(listOf(attachCardToMeld, passTurnToNextPlayer), eastPlays(listOf(5, 51), listOf(listOf(2, 3, 4))))
        assertEquals(listOf(2, 3, 4, 5), game.melds.single().cards.map { it.UID.toInt() })
    }

    @Test
    fun laysACardOnlyARearrangementAllowsWhenStrong() {
        // The sevens of all four suits and the eight, nine and ten of hearts: the six of hearts
        // (5) fits only if the seven of hearts (6) leaves the set, making six to ten.
        val table = listOf(listOf(6, 19, 32, 45), listOf(7, 8, 9))
        assertEquals(listOf(createNewMeld, createNewMeld, passTurnToNextPlayer), eastPlays(listOf(5, 51), table))
        assertEquals(setOf(setOf(19, 32, 45), setOf(5, 6, 7, 8, 9)), game.melds.map { m -> m.cards.map { it.UID.toInt() }.toSet() }.toSet())
        // At strength 0.5, East draws instead of rearranging.
        assertEquals(listOf(takeCardFromStock, passTurnToNextPlayer), eastPlays(listOf(5, 51), table, strength = 0.5f))
    }

    @Test
    fun drawsWhenNothingCanBeLaid() {
        // Ace of hearts (0), three of diamonds (15), five of clubs (30) and king of spades (51)
        // make no meld, and none of them joins the table set of sevens.
        assertEquals(listOf(takeCardFromStock, passTurnToNextPlayer), eastPlays(listOf(0, 15, 30, 51), listOf(listOf(6, 19, 32))))
    }

    @Test
    fun theSelectorChoosesAsItsStrategyNames() {
        val pack = EPack((0 until 52).associate { it.toByte() to ECard(it.toByte(), false) })
        // The branches differ only in their hand; the pack and every other argument are the same.
        fun branch(vararg hand: Int) = GeneratorData(pack, EDeck(pack.cards(hand.map { it.toByte() })), EDeck(), EDeck(), emptyList(), emptyList(), false, 7)
        // 12 and 25 are the kings of hearts and diamonds; 0, 13 and 26 are the aces of hearts,
        // diamonds and clubs.
        val twoKings = branch(12, 25)
        val threeAces = branch(0, 13, 26)
        val configuration = GeneratorConfiguration(false, false, EPlayerStrength.strong, 0, 0, AdmittedMeldsConfiguration(), 0, false, false, false, -1,
            false, false, false, false, ExtraConditionToPermitClose.none, 0, CardTakenFromDiscardPileUsage.useItFreely, false,
            AttachingCardDiscardMode.canBeFreelyDiscarded, false, false, false, false, false, AdversairesOpeningStatus.allOpened,
            PlayerOpeningStatus.alreadyOpened, true, null, true, false, false, CPlayerGameTablePosition.east, true, 4, false, null, MachiavelliStupidMovesDetector())
        fun select(strategy: MovesSelectionStrategy, vararg branches: GeneratorData) = AutomaticMovesSelector().selectMovesToBeExecuted(
            branches.toList(), configuration, MachiavelliCardsPointsDetectorAdapter(), MachiavelliGeneratorStrengthTuner(), strategy)
        // The branches are passed in both orders, so list position does not decide. Fewest cards
        // picks the two kings; fewest points picks the three aces, and an empty hand wins over any
        // other.
        assertTrue(select(MovesSelectionStrategy.zeroCardsInHandOtherwiseMinimumCardsCountInHand, threeAces, twoKings) === twoKings)
        assertTrue(select(MovesSelectionStrategy.zeroCardsInHandOtherwiseMinimumPointsInHand, twoKings, threeAces) === threeAces)
        val empty = branch()
        assertTrue(select(MovesSelectionStrategy.zeroCardsInHandOtherwiseMinimumPointsInHand, twoKings, empty) === empty)
    }

    @Test
    fun aCancelledTurnDeliversNothing() {
        startGame(1f)
        var delivered = false
        // The worker is held until the turn is cancelled, so the cancel comes before the generation ends.
        val gate = CountDownLatch(1)
        AutomaticMovesGenerator.worker.executor.execute { gate.await() }
        // The callback would set delivered; after cancel it must never run.
        MachiavelliRummiesAutomaEngineAdapter().apply { generaMosseDaEffettuare { delivered = true }; cancel() }
        gate.countDown()
        joinWorker()
        // Callbacks post to the main looper, so it is drained before delivered is checked.
        shown()
        assertFalse(delivered)
    }

    @Test
    fun aScala40AutomaTakesTheDiscardPilesCardItCanMeldAndDiscards() {
        startGame(1f)
        // Both discard-pile rules are turned on for this test, and the finally block sets them
        // back to false.
        val rules = listOf("hasDiscardPile", "canTakeCardFromDiscardPile").map { Settings.settingsItems.getValue(it) }
        rules.forEach { it.value = true }
        try {
            // South holds the sevens of hearts and diamonds and the king and two of spades (51,
            // 40); the pile holds the king of hearts (12) and the seven of clubs (32).
            deal("south", listOf(6, 19, 51, 40), emptyList(), pit = listOf(12, 32))
            var moves = emptyList<CPlayerMove>()
            // Called directly, not through GameManager; the callback only records the moves for
            // the asserts.
            Scala40RummiesAutomaEngineAdapter().generaMosseDaEffettuare { moves = it }
            joinWorker()
            assertEquals(listOf(takeCardFromDiscardPile, createNewMeld, discardCardToDiscardPile, passTurnToNextPlayer), moves.map { it.type })
            assertEquals(listOf<Byte>(32), moves[0].takeCardFromDiscardPile_takenCardsUIDS)
            // The automa may discard either spade, since neither joins the sevens.
            assertTrue(moves[2].discardCardToDiscardPile_discardedCardUIDs!!.single() in listOf<Byte>(51, 40))
        } finally {
            rules.forEach { it.value = false }
        }
    }

    @Test
    fun automasPlayAWholeGameToItsEnd() {
        var statsRecorded = false
        val statsObserver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { statsRecorded = true }
        }
        // The observer marks when the game's stats change, which follows the game's end.
        NotificationCenter.addObserver(NotificationType.ONMDGameStatsDidChange, statsObserver)
        startGame(1f)
        var southTurn: CTurn? = null
        playUntil {
            val turn = game.currentPlayer.turns.last()
            // South's turns are played by an automa as well, once GameManager has begun them.
            if (game.infos.status != CGameStatus.completed && game.currentPlayer.isSouthPlayer && turn !== southTurn && GameManager.executeAtVisualRenderingCompletion == null) {
                // Remembering the turn starts the automa once per South turn, since playUntil runs
                // this block many times.
                southTurn = turn
                assertTrue(game.melds.all { MeldsChecker().isValidMeld(it.cards) })
                LocalAutomaMovesGenerator().execute(game.southPlayer.playerID)
            }
            game.infos.status == CGameStatus.completed
        }
        // A finished match has either a winner or a draw.
        assertTrue(game.eventualMatchWinner() != null || game.isMatchDrawn())
        // The game's result is recorded in the background: it must be done before the next test.
        playUntil { statsRecorded }
        // Removed so that the observer does not outlive this test.
        NotificationCenter.removeObserver(statsObserver)
    }
}
