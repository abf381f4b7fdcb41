package com.telvezo.android.cards.gameengine.gamemodel

import kotlin.random.Random

/** An ordered pile of cards (stock, discard pile, small stock or hand); the first card is the top one. */
class CPack(cards: List<CCard> = emptyList()) {
    var cards: List<CCard> = cards
        internal set
    var isOpened: Boolean = false
    val size: Int
        get() = cards.size

    /** Keeps only the given cards of this pack, in the given order. */
    fun reduceTo(cards: List<CCard>) {
        this.cards = cards.mapNotNull { card -> this.cards.firstOrNull { it.UID == card.UID } }
    }

    fun shuffle(random: Random = Random.Default) {
        cards = cards.shuffled(random)
    }

    companion object {
        /** This flavour's pack: two French decks of 52 cards, no jokers, in UID order. */
        fun buildPack(): CPack = CPack((0 until 104).map { CCard(it.toByte()) })
    }
}
