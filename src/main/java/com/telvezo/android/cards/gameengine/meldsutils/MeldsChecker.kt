package com.telvezo.android.cards.gameengine.meldsutils

import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.AttachCardPosition
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.setsWithRepeatedColorsAdmitted

/**
 * The meld rules. A set is 3 or 4 cards of one value, suits all different unless
 * Settings.setsWithRepeatedColorsAdmitted; a sequence is 3 or more consecutive cards of one suit,
 * laid ascending, the ace below the two or above the king (never both ends). A joker stands for
 * any card it is needed for.
 */
class MeldsChecker {

    fun isValidMeld(cards: List<CCard>): Boolean = arranged(cards) != null

    /** The cards of a valid meld in the order they lie on the table, or null if they make none. */
    fun arranged(cards: List<CCard>): List<CCard>? = arrangedAsSet(cards) ?: arrangedAsSequence(cards)

    /** Where cards can be attached to meld as they are, keeping it valid and in order. */
    fun attachPositions(meld: List<CCard>, cards: List<CCard>): List<AttachCardPosition> =
        listOf(AttachCardPosition.head to cards + meld, AttachCardPosition.tail to meld + cards)
            .filter { (_, attached) -> arranged(attached) == attached }
            .map { it.first }

    private fun arrangedAsSet(cards: List<CCard>): List<CCard>? {
        val naturals = cards.filter { !it.isJokerOrPinella() }
        if (cards.size !in 3..4 || naturals.isEmpty() || naturals.any { it.value != naturals[0].value }) return null
        if (!Settings.setsWithRepeatedColorsAdmitted && naturals.distinctBy { it.color }.size < naturals.size) return null
        return cards
    }

    private fun arrangedAsSequence(cards: List<CCard>): List<CCard>? {
        val (jokers, naturals) = cards.partition { it.isJokerOrPinella() }
        if (cards.size < 3 || naturals.isEmpty() || naturals.any { it.color != naturals[0].color }) return null
        for (aceHigh in listOf(false, true)) {
            // Ranks 1 (ace) to 13 (king), or 2 to 14 (ace) with the ace high.
            val byRank = naturals.associateBy { if (aceHigh && it.value.ordinal == 0) 14 else it.value.ordinal + 1 }
            val bottom = if (aceHigh) 2 else 1
            val top = bottom + 12
            // Jokers go above the highest card while they can, then below the lowest.
            val start = maxOf(bottom, minOf(byRank.keys.min(), top - cards.size + 1))
            val end = start + cards.size - 1
            if (byRank.size == naturals.size && end <= top && start <= byRank.keys.min() && byRank.keys.max() <= end) {
                val spare = jokers.iterator()
                return (start..end).map { byRank[it] ?: spare.next() }
            }
        }
        return null
    }
}
