package com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel

/** An ordered pile of engine cards: a hand, the stock or the discard pile. */
class EDeck(cards: List<ECard> = emptyList()) {
    private val deckCards = cards.toMutableList()

    val cards: List<ECard>
        get() = deckCards

    fun add(card: ECard) {
        deckCards.add(card)
    }

    fun remove(uid: Byte) {
        deckCards.removeAll { it.uid == uid }
    }
}
