package com.telvezo.android.cards.gui.game.cardviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.PointF
import android.view.View
import com.telvezo.android.cards.App
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CCardContainerType
import com.telvezo.android.cards.gui.game.cardviews.paintcode.FrenchCards
import com.telvezo.android.cards.gui.game.gestures.CardViewTouchesProcessor
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.utils.convertPoint

/** The view of one card on the table; the renderer moves it between the card containers. */
class CardView(val cardUID: Byte) : View(App.context) {

    companion object {
        /** Flips, with animation, every view whose shown face differs from the model's. */
        fun turnCardsIfNecessaryAnimated(views: List<CardView>) {
            views.mapNotNull { it.turnCardIfNecessaryAnimator() }.forEach { it.start() }
        }
    }

    private val card = CCard(cardUID)

    /** The face drawn now; it follows the model except while a flip is running. */
    private var shownCovered = true
    private var flip: Animator? = null
    private var wiggle: Animator? = null

    /** Set on the cards of a meld a failed rules check flags as wrong. */
    var evidenced = false

    init {
        setOnTouchListener(CardViewTouchesProcessor)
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

    /** Covered are the stock, the small stocks and, until the game or turn is completed, the opponents' hands. */
    private fun isCoveredInModel(): Boolean {
        val game = GameManager.eventualGame ?: return true
        return when (game.cardContainedIn(cardUID)) {
            CCardContainerType.pack, CCardContainerType.smallStock, CCardContainerType.notfound -> true
            CCardContainerType.otherPlayerHand ->
                !game.infos.isGameCompletedOrTurnCompleted && !ModConstants.debugForceCardsAlwaysUncovered
            else -> false
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (flip == null) {
            shownCovered = isCoveredInModel()
        }
        if (shownCovered) {
            FrenchCards.drawBack(canvas, width.toFloat(), height.toFloat())
        } else {
            FrenchCards.drawFace(canvas, card, width.toFloat(), height.toFloat(), evidenced)
        }
    }

    fun decorate() {
        invalidate()
    }

    fun needsToBeTurned(): Boolean {
        return shownCovered != isCoveredInModel()
    }

    /** Turns the card edge-on, changes the face half-way and turns it back. */
    fun turnCardIfNecessaryAnimator(): Animator? {
        if (!needsToBeTurned()) {
            return null
        }
        val covered = isCoveredInModel()
        val animator = ValueAnimator.ofFloat(0F, 1F)
        animator.addUpdateListener {
            val fraction = it.animatedFraction
            if (fraction >= 0.5F && shownCovered != covered) {
                shownCovered = covered
                invalidate()
            }
            rotationY = if (fraction < 0.5F) fraction * 180F else (fraction - 1F) * 180F
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                flip = animation
            }

            override fun onAnimationEnd(animation: Animator) {
                flip = null
                rotationY = 0F
                invalidate()
            }
        })
        return animator
    }

    fun forceRedrawIfUncovered() {
        if (!shownCovered) {
            invalidate()
        }
    }

    fun startWiggle() {
        if (wiggle == null) {
            wiggle = ObjectAnimator.ofFloat(this, "translationX", 0F, -3F, 3F, 0F).apply {
                duration = 400
                repeatCount = ValueAnimator.INFINITE
                start()
            }
        }
    }

    fun stopWiggle() {
        wiggle?.cancel()
        wiggle = null
        translationX = 0F
    }
}
