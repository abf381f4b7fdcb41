package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromPitMove

/** Repairs a branch whose card taken from the discard pile was left in an inconsistent state. */
class GeneratorDataFixer(private val analyzer: GeneratorDataAnalyzer) {
    /** The branch with every card it took from the discard pile out of the pile and, unless laid on the table, in hand; the input itself when nothing is amiss. */
    fun fixCardTakenFromPitIfNecessary(input: GeneratorData): GeneratorData {
        val taken = input.generatedMoves.filterIsInstance<TakeCardFromPitMove>().flatMap { it.discardedPileUIDS }
        val onTable = input.melds.flatMap { it.cardsUIDS }.toSet()
        fun inHand(data: GeneratorData, uid: Byte) = data.playerHand.cards.any { it.uid == uid }
        if (taken.none { card -> input.pit.cards.any { it.uid == card.uid } || card.uid !in onTable && !inHand(input, card.uid) }) return input
        return input.deepClone().apply {
            taken.forEach { card ->
                pit.remove(card.uid)
                if (card.uid !in onTable && !inHand(this, card.uid)) playerHand.add(card)
            }
        }
    }
}
