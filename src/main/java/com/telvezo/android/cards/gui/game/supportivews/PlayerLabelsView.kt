package com.telvezo.android.cards.gui.game.supportivews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition

/** Names and labels of the players around the table, each on the side of its seat. */
class PlayerLabelsView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 14 * resources.displayMetrics.density
    }

    /** Redraws the players' names and info from the current game. */
    fun refreshPlayerLabels() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val game = GameManager.eventualGame ?: return
        val current = if (game.infos.isGameCompletedOrTurnCompleted) null else game.eventualCurrentPlayer
        for (player in game.players) {
            val text = (if (player == current) "\u25B6 " else "") + player.alias
            val textWidth = paint.measureText(text)
            val (x, y) = when (player.gameTableLocation) {
                CPlayerGameTablePosition.north -> (width - textWidth) / 2F to paint.textSize
                CPlayerGameTablePosition.south -> (width - textWidth) / 2F to height - paint.textSize / 2F
                // Beside south's label, below the melds, which would cover them.
                CPlayerGameTablePosition.east -> width - textWidth to height - paint.textSize / 2F
                else -> 0F to height - paint.textSize / 2F
            }
            canvas.drawText(text, x, y, paint)
        }
    }
}
