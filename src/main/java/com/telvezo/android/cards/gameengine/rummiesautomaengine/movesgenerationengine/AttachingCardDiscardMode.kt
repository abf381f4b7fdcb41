package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** Whether a card that could be attached to a meld may be discarded. */
enum class AttachingCardDiscardMode {
    canBeFreelyDiscarded;

    companion object {
        /** The case named by a settings value; throws NoSuchElementException for an unknown value. */
        fun fromString(value: String): AttachingCardDiscardMode = values().first { it.name == value }
    }
}
