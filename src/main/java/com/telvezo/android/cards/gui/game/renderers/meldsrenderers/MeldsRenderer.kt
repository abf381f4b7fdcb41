package com.telvezo.android.cards.gui.game.renderers.meldsrenderers

import android.view.View
import android.widget.RelativeLayout
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.gui.game.supportivews.PlayerLabelsView

/** Lays out the cards of every meld in meldsView. */
class MeldsRenderer {

    fun renderMelds(game: CGame, renderer: GameCardsRenderer) {
        TODO("table")
    }

    /** True if at least one meld can be shown compressed in the space the given views leave. */
    fun isThereSomeCompressableMeldOnGameField(
        game: CGame,
        renderer: GameCardsRenderer,
        playerLabelsView: PlayerLabelsView,
        stock: RelativeLayout,
        verticalTeamSeparator: View
    ): Boolean {
        TODO("table")
    }
}
