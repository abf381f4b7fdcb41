package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators

import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EMeld
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorData
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.AttachCardPosition
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.AttachCardToMeldMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.CreateNewMeldMove

/**
 * The operations of the melding flows, each one applied to a branch: lay new melds from the hand,
 * attach hand cards to the table's melds, and rebuild one or two table melds with a hand card
 * ("cannibalizzazioni"). Every meld they leave on the table is valid.
 */
class MeldsGeneratorOperations(private val canAttach: Boolean, private val canRearrange: Boolean, private val maxBranches: Int = 200) {
    private val meldsChecker = MeldsChecker()

    /** The branches of every choice of disjoint new melds from the hand, each then played on as far as it goes. */
    fun play(input: GeneratorData): List<GeneratorData> {
        val branches = mutableListOf<GeneratorData>()
        val candidates = newMelds(input.playerHand.cards.map { it.uid })
        fun lay(data: GeneratorData, from: Int) {
            if (branches.size >= maxBranches) return
            branches += data
            for (i in from until candidates.size) {
                if (candidates[i].all { uid -> data.playerHand.cards.any { it.uid == uid } }) lay(laid(data.deepClone(), candidates[i]), i + 1)
            }
        }
        lay(input, 0)
        return branches.onEach { while (attachOne(it) || rearrangeOne(it) || layOne(it)) Unit }
    }

    /** Every meld the cards make: sets of one value in different suits, and runs of consecutive cards of one suit. */
    fun newMelds(uids: List<Byte>): List<List<Byte>> {
        val cards = uids.map { CCard(it) }.filter { !it.isJokerOrPinella() }
        val sets = cards.groupBy { it.value }.values.map { same -> same.distinctBy { it.color } }.flatMap { suits ->
            when {
                suits.size == 4 -> listOf(suits) + suits.map { suits - it }
                suits.size == 3 -> listOf(suits)
                else -> emptyList()
            }
        }
        val runs = cards.groupBy { it.color }.values.flatMap { suit ->
            // The ace also follows the king.
            val ranked = suit.distinctBy { it.value }.sortedBy { it.value }.let { r -> r + r.filter { it.value.ordinal == 0 } }
            (0 until ranked.size).flatMap { i -> (i + 3..ranked.size).map { ranked.subList(i, it) } }
        }
        return (sets + runs).map { meld -> meld.map { it.uid } }.filter { isValid(it) }
    }

    fun isValid(uids: List<Byte>): Boolean = uids.distinct().size == uids.size && meldsChecker.isValidMeld(uids.map { CCard(it) })

    /** The cards split into valid melds, or null when they can't be. */
    fun partition(uids: List<Byte>): List<List<Byte>>? {
        if (uids.isEmpty()) return emptyList()
        for (meld in newMelds(uids).filter { uids[0] in it }) {
            partition(uids - meld.toSet())?.let { return listOf(meld) + it }
        }
        return null
    }

    private fun laid(data: GeneratorData, meld: List<Byte>): GeneratorData {
        meld.forEach { data.playerHand.remove(it) }
        data.melds = data.melds + EMeld(meldsChecker.arranged(meld.map { CCard(it) })!!.map { it.uid })
        data.generatedMoves.add(CreateNewMeldMove(meld))
        return data
    }

    private fun layOne(data: GeneratorData): Boolean {
        val meld = newMelds(data.playerHand.cards.map { it.uid }).firstOrNull() ?: return false
        laid(data, meld)
        return true
    }

    private fun attachOne(data: GeneratorData): Boolean {
        if (!canAttach) return false
        for (card in data.playerHand.cards) for ((index, meld) in data.melds.withIndex()) {
            val position = meldsChecker.attachPositions(meld.cardsUIDS.map { CCard(it) }, listOf(CCard(card.uid))).firstOrNull() ?: continue
            data.playerHand.remove(card.uid)
            val cards = if (position == AttachCardPosition.head) listOf(card.uid) + meld.cardsUIDS else meld.cardsUIDS + card.uid
            data.melds = data.melds.toMutableList().apply { set(index, EMeld(cards)) }
            data.generatedMoves.add(AttachCardToMeldMove(meld.cardsUIDS.first(), listOf(card.uid), position))
            return true
        }
        return false
    }

    /** Lays one hand card by rebuilding the table meld, or the two melds, that share its value or suit. */
    private fun rearrangeOne(data: GeneratorData): Boolean {
        if (!canRearrange) return false
        for (card in data.playerHand.cards) {
            val c = CCard(card.uid)
            val near = data.melds.filter { meld -> meld.cardsUIDS.any { CCard(it).value == c.value || CCard(it).color == c.color } }
            val groups = near.map { listOf(it) } + near.flatMapIndexed { i, a -> near.drop(i + 1).map { b -> listOf(a, b) } }
            for (group in groups) {
                val rebuilt = partition(listOf(card.uid) + group.flatMap { it.cardsUIDS }) ?: continue
                data.playerHand.remove(card.uid)
                data.melds = data.melds - group.toSet() + rebuilt.map { EMeld(meldsChecker.arranged(it.map { u -> CCard(u) })!!.map { u -> u.uid }) }
                rebuilt.forEach { data.generatedMoves.add(CreateNewMeldMove(it)) }
                return true
            }
        }
        return false
    }
}
