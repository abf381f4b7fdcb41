package com.telvezo.android.cards.gameengine.gamemodel

import com.telvezo.android.cards.utils.CurrGame

/**
 * One card of the pack, identified by its UID. UIDs 0..103 are the two French decks
 * (deck * 52 + suit * 13 + rank, in the order of CCardColor and CCardValue); higher UIDs are jokers.
 */
class CCard(val UID: Byte) {
    val uid: Byte
        get() = UID

    val color: CCardColor
        get() = if (UID < 104) CCardColor.values()[UID % 52 / 13] else CCardColor.joker

    val value: CCardValue
        get() = if (UID < 104) CCardValue.values()[UID % 13] else CCardValue.joker

    /** Points of the card left in a hand: ace 1, two to ten their number, figures and jokers 10. */
    val points: Int
        get() = minOf(value.ordinal + 1, 10)

    /** Jokers, and twos in the games where they are wild (pinellas). */
    fun isJokerOrPinella(): Boolean =
        value == CCardValue.joker || value == CCardValue.two && (CurrGame.isBurracoItaliano() || CurrGame.isPinnacola())
}
