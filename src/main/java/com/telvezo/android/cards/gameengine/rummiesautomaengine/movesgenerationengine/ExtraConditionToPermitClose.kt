package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** A condition that must also hold before a player may close. */
enum class ExtraConditionToPermitClose {
    none,
    pokerOrMinimumNumberOfCardsInASequenceClean,
    pokerOrMinimumNumberOfCardsInASequenceDirty,
    pokerAndMinimumNumberOfCardsInASequenceClean,
    pokerAndMinimumNumberOfCardsInASequenceDirty,
    playedBurracoAndSmallStockTaken,
}
