package com.telvezo.android.cards.gameengine.gamemodel.moves

import com.telvezo.android.cards.gameengine.gamemodel.PCPlayerMoveType

/**
 * Kind of a player move. The renderer groups the cases by ordinal (GameCardsRenderer), so the
 * order is fixed; the protobuf PCPlayerMoveType has the same cases in the same order.
 */
enum class CPlayerMoveType {
    createNewMeld,
    attachCardToMeld,
    moveCardInMeld,
    moveMeld,
    splitMeldFreeingCard,
    splitMeldInsertingCard,
    takeJokerSplittingMeld,
    passTurnToNextPlayer,
    replaceAndMoveJokerOrPinellaInMeld,
    takeJokerFromMeld,
    takeCardFromDiscardPile,
    createNewMeldTakginCardFromDiscardPile,
    takeCardFromStock,
    discardCardToDiscardPile,
    freeCardFromMeld,
    toggleDiscardPileIsOpened,
    openDiscardPileIfClosed,
    closeDiscardPileIfOpened,
    sortSouthHandByColor,
    sortSouthHandByValue,
    moveCardInHand,
    moveCardInRemotePlayerHand,
    moveCardToHand,
    moveJokersAtTheirRightLocationInMeld,
    focusScrollViewOnMeld,
    assignValueAndColorToJoker,
    attachCardReorderingMeld,
    hideCompletedPokers,
    takeSmallStockInHand;

    fun toProtobuf(): PCPlayerMoveType = PCPlayerMoveType.forNumber(ordinal)

    companion object {
        fun fromProtobuf(p: PCPlayerMoveType): CPlayerMoveType = values()[p.number]
    }
}
