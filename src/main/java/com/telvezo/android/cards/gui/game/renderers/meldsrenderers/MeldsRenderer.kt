package com.telvezo.android.cards.gui.game.renderers.meldsrenderers

import android.graphics.PointF
import android.view.View
import android.widget.RelativeLayout
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gui.game.cardviews.CardViewMetrics
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.gui.game.supportivews.PlayerLabelsView
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.showingCompressedMelds

/** Lays out the cards of every meld in meldsView: each meld a column of overlapping cards, the columns side by side in rows. */
class MeldsRenderer {

    fun renderMelds(game: CGame, renderer: GameCardsRenderer) {
        val meldsView = renderer.binding.meldsView
        val width = CardViewMetrics.cardWidth.toFloat()
        val height = CardViewMetrics.cardHeight.toFloat()
        // Each card shows its corner above the next one; compressed melds show less of it.
        val step = height * if (Settings.showingCompressedMelds) 0.3F else 0.4F
        val gap = width / 3F
        val available = maxOf(renderer.binding.gameScrollView.width.toFloat(), width * 4)
        var left = gap
        var top = gap
        var rowHeight = height
        for (meld in game.melds) {
            if (left > gap && left + width > available) {
                left = gap
                top += rowHeight + gap
                rowHeight = height
            }
            meld.cards.forEachIndexed { index, card ->
                val center = PointF(left + width / 2F, top + step * index + height / 2F)
                renderer.renderMeldCard(meld, card, center, width, height)
            }
            rowHeight = maxOf(rowHeight, height + step * (meld.cards.size - 1))
            left += width + gap
        }
        // The content grows with the rows so that gameScrollView scrolls through them.
        val contentHeight = (top + rowHeight + gap).toInt()
        if (meldsView.layoutParams.height != contentHeight) {
            meldsView.layoutParams.height = contentHeight
            meldsView.requestLayout()
        }
    }

    /** True if at least one meld is long enough that compressing it changes its height. */
    fun isThereSomeCompressableMeldOnGameField(
        game: CGame,
        renderer: GameCardsRenderer,
        playerLabelsView: PlayerLabelsView,
        stock: RelativeLayout,
        verticalTeamSeparator: View
    ): Boolean {
        return game.melds.any { it.cards.size > 3 }
    }
}
