/*
 * Tests MeldsChecker's rules for sets and sequences and its rules for which end of a meld a card
 * can join. It also tests the pass-turn rules that GameManager applies to the south player. Cards
 * are built from uids, deck times 52 plus color ordinal times 13 plus value ordinal, so deck 1
 * gives a second copy of a card with its own uid. isValidMeld judges a list of cards, arranged
 * returns a sequence in ascending order, and attachPositions lists head and/or tail. The last test
 * puts a game into GameManager and clears it at the end.
 */
package com.telvezo.android.cards.gameengine.meldsutils

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CCardColor
import com.telvezo.android.cards.gameengine.gamemodel.CCardColor.clubs
import com.telvezo.android.cards.gameengine.gamemodel.CCardColor.diamonds
import com.telvezo.android.cards.gameengine.gamemodel.CCardColor.hearts
import com.telvezo.android.cards.gameengine.gamemodel.CCardColor.spades
import com.telvezo.android.cards.gameengine.gamemodel.CCardValue
import com.telvezo.android.cards.gameengine.gamemodel.CCardValue.ace
import com.telvezo.android.cards.gameengine.gamemodel.CCardValue.king
import com.telvezo.android.cards.gameengine.gamemodel.CCardValue.queen
import com.telvezo.android.cards.gameengine.gamemodel.CCardValue.seven
import com.telvezo.android.cards.gameengine.gamemodel.CCardValue.three
import com.telvezo.android.cards.gameengine.gamemodel.CCardValue.two
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameInfos
import com.telvezo.android.cards.gameengine.gamemodel.CGameMode
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.gameengine.gamemodel.CTurn
import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.AttachCardPosition.head
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.AttachCardPosition.tail
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeldsCheckerTest {

    private val checker = MeldsChecker()

    /**
     * deck 1 adds 52, so c(seven, hearts, 1) matches c(seven, hearts) in value and suit but not in
     * uid.
     */
    private fun c(value: CCardValue, color: CCardColor, deck: Int = 0) = CCard((deck * 52 + color.ordinal * 13 + value.ordinal).toByte())

    /**
     * Ranks count from 1, so run(hearts, 4, 5, 6) takes CCardValue.values()[3], [4] and [5], in
     * the order given.
     */
    private fun run(color: CCardColor, vararg values: Int) = values.map { c(CCardValue.values()[it - 1], color) }

    @Test
    fun setsHoldThreeOrFourCardsOfOneValueInDifferentSuitsUnlessTheSettingAdmitsRepeats() {
        assertTrue(checker.isValidMeld(listOf(c(seven, hearts), c(seven, spades), c(seven, clubs))))
        assertTrue(checker.isValidMeld(listOf(c(seven, hearts), c(seven, spades), c(seven, clubs), c(seven, diamonds))))
        // Two sevens of hearts from different decks: distinct cards, but the suit repeats.
        val repeated = listOf(c(seven, hearts), c(seven, hearts, 1), c(seven, clubs))
        assertFalse(checker.isValidMeld(repeated))
        // Two cards are too few, a different value breaks the set, and a fifth seven is rejected.
        assertFalse(checker.isValidMeld(listOf(c(seven, hearts), c(seven, spades))))
        assertFalse(checker.isValidMeld(listOf(c(seven, hearts), c(seven, spades), c(three, clubs))))
        assertFalse(checker.isValidMeld(listOf(c(seven, hearts), c(seven, spades), c(seven, clubs), c(seven, diamonds), c(seven, hearts, 1))))
        // The repeated-suit set passes only after this setting is switched on.
        Settings.settingsItems.getValue("setsWithRepeatedColorsAdmitted").value = true
        assertTrue(checker.isValidMeld(repeated))
    }

    @Test
    fun sequencesAreConsecutiveCardsOfOneSuitLaidAscendingWithTheAceAtEitherEndOnly() {
        // arranged puts the cards in order: ranks 6, 4, 5 come back as 4, 5, 6 (ordinal + 1).
        assertEquals(listOf(4, 5, 6), checker.arranged(run(hearts, 6, 4, 5))!!.map { it.value.ordinal + 1 })
        assertTrue(checker.isValidMeld(run(spades, 1, 2, 3)))
        // The ace can follow the king, giving queen-king-ace, but king-ace-two, which wraps
        // around, is rejected.
        assertEquals(listOf(queen, king, ace), checker.arranged(listOf(c(ace, clubs), c(queen, clubs), c(king, clubs)))!!.map { it.value })
        assertFalse(checker.isValidMeld(listOf(c(king, clubs), c(ace, clubs), c(two, clubs))))
        // Too short, a gap from 5 to 7, a card of another suit and a repeated five from the second
        // deck each make the sequence invalid.
        assertFalse(checker.isValidMeld(run(hearts, 4, 5)))
        assertFalse(checker.isValidMeld(run(hearts, 4, 5, 7)))
        assertFalse(checker.isValidMeld(run(hearts, 4, 5) + c(CCardValue.six, spades)))
        assertFalse(checker.isValidMeld(run(hearts, 4, 5, 6) + c(CCardValue.five, hearts, 1)))
        // All thirteen ranks from ace to king form one valid sequence.
        assertTrue(checker.isValidMeld(run(diamonds, *(1..13).toList().toIntArray())))
    }

    @Test
    fun cardsAttachAtTheEndTheyContinue() {
        val meld = run(hearts, 4, 5, 6)
        // The three of hearts continues 4-5-6 downward and goes at the head; 7-8 go at the tail; 9
        // would leave a gap and fits nowhere.
        assertEquals(listOf(head), checker.attachPositions(meld, run(hearts, 3)))
        assertEquals(listOf(tail), checker.attachPositions(meld, run(hearts, 7, 8)))
        assertEquals(emptyList<Any>(), checker.attachPositions(meld, run(hearts, 9)))
        // A set of three sevens takes the fourth suit at either end.
        assertEquals(listOf(head, tail), checker.attachPositions(listOf(c(seven, hearts), c(seven, spades), c(seven, clubs)), listOf(c(seven, diamonds))))
        val unordered = run(hearts, 6, 4, 5)
        // attachPositions depends on the meld's current order: the unordered 6, 4, 5 takes no
        // seven, but canAttachReorderingMeld accepts the seven of hearts and rejects the seven of
        // spades.
        assertEquals(emptyList<Any>(), checker.attachPositions(unordered, run(hearts, 7)))
        assertTrue(CMeld(unordered).canAttachReorderingMeld(run(hearts, 7)[0]))
        assertFalse(CMeld(unordered).canAttachReorderingMeld(c(seven, spades)))
    }

    @Test
    fun doneNeedsValidMeldsAndACardLaidUnlessTheStockIsEmpty() {
        // Clears any earlier game, then installs a single game with only South so that
        // GameManager.game returns it.
        GameManager.destroy()
        val south = CPlayer("s", "South", true, true, CPlayerGameTablePosition.south)
        GameManager.eventualGame = CGame(CGameInfos(CGameMode.offline, CGameType.single), listOf(south))
        val game = GameManager.game
        game.pack = CPack(run(clubs, 9))
        south.hand = CPack(run(clubs, 1, 2))
        south.turns = listOf(CTurn(1, 2))
        // Two cards in hand, nothing laid and a card in the stock: passing fails.
        assertFalse(GameManager.checkPassTurnMandatoryRulesForSouthPlayer(emptyList(), emptyList(), true).success)
        south.hand = CPack(run(clubs, 1))
        game.melds = listOf(CMeld(run(hearts, 4, 5)))
        // With one card in hand, the invalid two-card meld on the table still blocks the pass and
        // gives a non-empty error message.
        val invalid = GameManager.checkPassTurnMandatoryRulesForSouthPlayer(emptyList(), emptyList(), true)
        assertFalse(invalid.success)
        assertTrue(invalid.errorMessage!!.isNotEmpty())
        // Once the table meld is a valid three-card sequence, passing succeeds.
        game.melds = listOf(CMeld(run(hearts, 4, 5, 6)))
        assertTrue(GameManager.checkPassTurnMandatoryRulesForSouthPlayer(emptyList(), emptyList(), true).success)
        south.hand = CPack(run(clubs, 1, 2))
        // With the stock empty, the two-card hand may pass even though nothing was laid.
        game.pack = CPack()
        assertTrue(GameManager.checkPassTurnMandatoryRulesForSouthPlayer(emptyList(), emptyList(), true).success)
        // Removes the game so that later tests start without it.
        GameManager.eventualGame = null
    }
}
