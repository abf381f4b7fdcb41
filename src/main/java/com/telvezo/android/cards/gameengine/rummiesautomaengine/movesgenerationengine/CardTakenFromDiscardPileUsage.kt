package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** When a card taken from the discard pile must be used. */
enum class CardTakenFromDiscardPileUsage {
    useItFreely,
    useItImmediatelyIfNotOpenedYetOtherwhiseUseItFreely,
    useItImmediately,
}
