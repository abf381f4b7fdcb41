package com.telvezo.android.cards.gui.game.cardviews

import android.animation.Animator
import android.graphics.PointF
import android.view.View
import com.telvezo.android.cards.App
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.utils.convertPoint

/** The view of one card on the table; the renderer moves it between the card containers. */
class CardView(val cardUID: Byte) : View(App.context) {

    companion object {
        /** Flips, with animation, every view whose shown face differs from the model's. */
        fun turnCardsIfNecessaryAnimated(views: List<CardView>) {
            TODO("table")
        }
    }

    /** Position when a drag started; null when no drag happened. Set by the gesture processor. */
    var panStartingX: Float? = null
    var panStartingY: Float? = null

    /** Top-left corner in the parent's coordinates. */
    val topLeftLocation: PointF
        get() = PointF(x, y)

    /** Centre of the card in southPlayerHandView coordinates. */
    val centerInSouthHandCoordinates: PointF
        get() {
            val center = PointF(x + width / 2.0F, y + height / 2.0F)
            val southHand = GameCardsRenderer.eventualGameCardsRenderer?.binding?.southPlayerHandView
            if (southHand == null || parent == null || parent == southHand) {
                return center
            }
            return convertPoint(center, parent as View, southHand)
        }

    /** On-screen area, with the view's scale applied. */
    val eventuallyScaledArea: Float
        get() = width * scaleX * height * scaleY

    fun decorate() {
        TODO("table")
    }

    fun needsToBeTurned(): Boolean {
        TODO("table")
    }

    fun turnCardIfNecessaryAnimator(): Animator? {
        TODO("table")
    }

    fun forceRedrawIfUncovered() {
        TODO("table")
    }

    fun startWiggle() {
        TODO("table")
    }

    fun stopWiggle() {
        TODO("table")
    }
}
