package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves

import com.telvezo.android.cards.gameengine.gamemodel.PAttachCardPosition

/** Where a card goes when attached to a meld; same cases, in the same order, as the protobuf PAttachCardPosition. */
enum class AttachCardPosition {
    head, tail;

    fun toProtobuf(): PAttachCardPosition = PAttachCardPosition.forNumber(ordinal)

    companion object {
        fun fromProtobuf(p: PAttachCardPosition): AttachCardPosition = values()[p.number]
    }
}
