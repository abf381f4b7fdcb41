package com.telvezo.android.cards.gui.game.gestures

import android.graphics.RectF
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld
import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer

object CardGesturesUtils {

    /** Outcome of matching a dragged source with a group of cards of one meld. */
    class CardViewSourceCompatibleWithDestinationResult(val success: Boolean)

    private val renderer: GameCardsRenderer
        get() = GameCardsRenderer.eventualGameCardsRenderer!!

    /** Bounding box of the meld in gameScrollView content coordinates. */
    fun frameForMeld(meld: CMeld): RectF {
        val views = renderer.cardsViewsForCards(meld.cards)
        return RectF(
            views.minOf { it.x }, views.minOf { it.y },
            views.maxOf { it.x + it.width }, views.maxOf { it.y + it.height }
        )
    }

    /** Visible height of the south hand strip. */
    fun southPlayerHandVisibleHeight(): Int {
        return renderer.binding.southPlayerHandView.height
    }

    /** Largest scrollY of gameScrollView. */
    fun maxPossibleGameScrollerYOffset(): Int {
        val binding = renderer.binding
        return maxOf(0, binding.meldsView.height - binding.gameScrollView.height)
    }

    /** Whether the dragged cards can go to the meld of the destination: one they fit, or one not yet valid. */
    fun isCardViewSourceCompatibleWithDestinationMeldArea(
        source: CardViewSource,
        destination: CardViewDestination
    ): CardViewSourceCompatibleWithDestinationResult {
        val meld = destination.cards.firstOrNull()?.let { GameManager.game.eventualMeldContaining(it.uid) }
        val success = meld != null && (MeldsChecker().attachPositions(meld.cards, source.cards).isNotEmpty() ||
            !MeldsChecker().isValidMeld(meld.cards))
        return CardViewSourceCompatibleWithDestinationResult(success)
    }
}
