/*
 * Holds the result of a drop-target detection: the destination cards, their container, the side
 * where the source cards would go, and an optional meld compatibility result. The detector fills
 * in the cards, container and side, while the card UIDs, emptiness and card views are recomputed
 * from the cards list on each access.
 */
package com.telvezo.android.cards.gui.game.gestures

import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CCardContainerType
import com.telvezo.android.cards.gui.game.cardviews.CardView
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer

class CardViewDestination {

    // Side of the destination cards where the source cards would be placed
    enum class CardViewDestinationSide {
        unknown,
        left,
        right
    }

    var cards = mutableListOf<CCard>()
        internal set

    var container : CCardContainerType? = null
        internal set
    var side = CardViewDestinationSide.unknown
        internal set

    var source2destOnMeldsAreaSuccessfulCompatibility : CardGesturesUtils.CardViewSourceCompatibleWithDestinationResult? = null




    /**
     * Appends to the existing cards instead of replacing them.
     */
    fun forceCards(newCards: List<CCard>) {
        cards.addAll(newCards)
    }


    inline val cardUIDs get() = cards.map { it.uid }

    /**
     * True only for the right side; both left and unknown give false.
     */
    inline val sideAfterElseBefore get() = side == CardViewDestinationSide.right

    inline val isEmpty get() = cards.isEmpty()

    inline val cardViews get() = GameCardsRenderer.eventualGameCardsRenderer?.cardsViewsForCards(cards) ?: listOf()


}
