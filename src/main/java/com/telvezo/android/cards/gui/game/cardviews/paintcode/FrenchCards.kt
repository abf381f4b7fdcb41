/*
 * Paints card faces and backs onto a Canvas at the size CardView passes from onDraw. Both draw
 * methods share one Paint and set its style, color and stroke before each shape, so nothing
 * depends on what an earlier call left behind. Face labels are cached by card UID in a map that
 * resetAtNewRendererCreation empties.
 */
package com.telvezo.android.cards.gui.game.cardviews.paintcode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CCardColor
import com.telvezo.android.cards.gameengine.gamemodel.CCardValue

/** Painter of French-suited card faces and backs used by CardView: plain placeholder art. */
object FrenchCards {

    /**
     * Shared by every draw call, so the drawing has to stay on one thread.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Keyed by UID only: a UID keeps its cached label until the map is cleared.
     */
    private val labels = HashMap<Byte, String>()

    /** Clears the per-renderer drawing caches and state. */
    fun resetAtNewRendererCreation() {
        labels.clear()
    }

    /**
     * Ace of hearts gives "A♥". Values without a letter use ordinal + 1, so their number follows
     * the declaration order of CCardValue.
     */
    private fun label(card: CCard): String = labels.getOrPut(card.UID) {
        val value = when (card.value) {
            CCardValue.ace -> "A"
            CCardValue.jack -> "J"
            CCardValue.queen -> "Q"
            CCardValue.king -> "K"
            CCardValue.joker -> "JK"
            else -> "${card.value.ordinal + 1}"
        }
        // This when, like the one in suitColor, has no else, so a new CCardColor case fails to
        // compile until it is handled here.
        value + when (card.color) {
            CCardColor.hearts -> "\u2665"
            CCardColor.diamonds -> "\u2666"
            CCardColor.clubs -> "\u2663"
            CCardColor.spades -> "\u2660"
            CCardColor.joker -> "\u2605"
        }
    }

    private fun suitColor(card: CCard): Int = when (card.color) {
        CCardColor.hearts, CCardColor.diamonds -> Color.rgb(200, 0, 0)
        CCardColor.clubs, CCardColor.spades -> Color.BLACK
        CCardColor.joker -> Color.rgb(120, 0, 160)
    }

    /** A white card with its value and suit at the top left; a red border when evidenced. */
    fun drawFace(canvas: Canvas, card: CCard, width: Float, height: Float, evidenced: Boolean) {
        // Inset by 1 px so the stroke is not clipped at the view edge. The corner radius is a
        // tenth of the width: width 40 gives radius 4.
        val frame = RectF(1F, 1F, width - 1F, height - 1F)
        val radius = width / 10F
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        canvas.drawRoundRect(frame, radius, radius, paint)
        paint.style = Paint.Style.STROKE
        // An evidenced border is width / 12 thick, about 4.7 px on a 56 px card, against 1 px
        // normally.
        paint.strokeWidth = if (evidenced) width / 12F else 1F
        paint.color = if (evidenced) Color.RED else Color.DKGRAY
        canvas.drawRoundRect(frame, radius, radius, paint)
        paint.style = Paint.Style.FILL
        paint.color = suitColor(card)
        // Text size is a third of the width; using it as the baseline y puts the label's top near
        // the card's top. Width 42 gives size 14 and x 3.
        paint.textSize = width / 3F
        canvas.drawText(label(card), width / 14F, paint.textSize, paint)
    }

    /** A plain dark blue back with a light border. */
    fun drawBack(canvas: Canvas, width: Float, height: Float) {
        val frame = RectF(1F, 1F, width - 1F, height - 1F)
        val radius = width / 10F
        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(30, 60, 140)
        canvas.drawRoundRect(frame, radius, radius, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2F
        paint.color = Color.WHITE
        canvas.drawRoundRect(frame, radius, radius, paint)
    }
}
