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

/** Lays out the cards of every meld in meldsView: melds side by side in rows, each meld's cards overlapping. */
class MeldsRenderer {

    fun renderMelds(game: CGame, renderer: GameCardsRenderer) {
        val meldsView = renderer.binding.meldsView
        val width = CardViewMetrics.cardWidth.toFloat()
        val height = CardViewMetrics.cardHeight.toFloat()
        val step = width * if (Settings.showingCompressedMelds) 0.25F else 0.5F
        val gap = width / 3F
        val available = maxOf(renderer.binding.gameScrollView.width.toFloat(), width * 4)
        var left = gap
        var top = gap
        for (meld in game.melds) {
            val meldWidth = width + step * (meld.cards.size - 1)
            if (left > gap && left + meldWidth > available) {
                left = gap
                top += height + gap
            }
            meld.cards.forEachIndexed { index, card ->
                val center = PointF(left + step * index + width / 2F, top + height / 2F)
                renderer.renderMeldCard(meld, card, center, width, height)
            }
            left += meldWidth + gap
        }
        // The content grows with the rows so that gameScrollView scrolls through them.
        val contentHeight = (top + height + gap).toInt()
        if (meldsView.layoutParams.height != contentHeight) {
            meldsView.layoutParams.height = contentHeight
            meldsView.requestLayout()
        }
    }

    /** True if at least one meld is long enough that compressing it changes its width. */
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
