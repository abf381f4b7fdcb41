package com.telvezo.android.cards.gui.game.gestures

import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CCardContainerType
import com.telvezo.android.cards.gui.game.cardviews.CardView
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer

/** The cards a gesture moves and the container they come from. */
class CardViewSource(val container: CCardContainerType?, val cards: List<CCard>) {

    val cardUIDs: List<Byte>
        get() = cards.map { it.uid }

    /** The dragged views tested for overlaps with the other cards. */
    fun intersectionCheckingCardViews(): List<CardView> {
        return GameCardsRenderer.eventualGameCardsRenderer!!.cardsViewsForCards(cards)
    }

    /** The dragged view under the finger: the first card moves with it; the same for the discard pile test. */
    fun intersectionCheckingTouchedCardView(forDiscardPile: Boolean = false): CardView {
        return GameCardsRenderer.eventualGameCardsRenderer!!.cardViewForCardUID(cards.first().uid)
    }
}
