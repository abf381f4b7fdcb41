package com.telvezo.android.cards.gameengine.gamemodel

/** Rank of a card; same cases, in the same order, as the protobuf PCCardValue. */
enum class CCardValue {
    ace, two, three, four, five, six, seven, eight, nine, ten, jack, queen, king, joker;

    fun toProtobuf(): PCCardValue = PCCardValue.forNumber(ordinal)

    companion object {
        fun fromProtobuf(p: PCCardValue): CCardValue = values()[p.number]
    }
}
