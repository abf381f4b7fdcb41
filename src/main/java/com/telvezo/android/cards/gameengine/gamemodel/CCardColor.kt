package com.telvezo.android.cards.gameengine.gamemodel

/** Suit of a card; same cases, in the same order, as the protobuf PCCardColor. */
enum class CCardColor {
    hearts, diamonds, clubs, spades, joker;

    fun toProtobuf(): PCCardColor = PCCardColor.forNumber(ordinal)

    companion object {
        fun fromProtobuf(p: PCCardColor): CCardColor = values()[p.number]
    }
}
