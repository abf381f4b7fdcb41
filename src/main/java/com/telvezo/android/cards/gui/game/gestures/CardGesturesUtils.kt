package com.telvezo.android.cards.gui.game.gestures

import android.graphics.RectF
import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld

object CardGesturesUtils {

    /** Outcome of matching a dragged source with a group of cards of one meld. */
    class CardViewSourceCompatibleWithDestinationResult(val success: Boolean)

    /** Bounding box of the meld in gameScrollView content coordinates. */
    fun frameForMeld(meld: CMeld): RectF {
        TODO("table")
    }

    /** Visible height of the south hand strip. */
    fun southPlayerHandVisibleHeight(): Int {
        TODO("table")
    }

    /** Largest scrollY of gameScrollView. */
    fun maxPossibileGameScrollerYOffset(): Int {
        TODO("table")
    }

    /** Whether the dragged cards can legally go to the meld cards of the destination. */
    fun isCardViewSourceCompatibleWithDestinationMeldArea(
        source: CardViewSource,
        destination: CardViewDestination
    ): CardViewSourceCompatibleWithDestinationResult {
        TODO("table")
    }
}
