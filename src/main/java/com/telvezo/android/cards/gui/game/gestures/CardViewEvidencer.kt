package com.telvezo.android.cards.gui.game.gestures

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer

/** Marks and unmarks card views, e.g. the melds a failed rules check flags as wrong. */
object CardViewEvidencer {

    /** Marks the cards of every meld on the table that is not valid. */
    fun evidenceWrongMelds() {
        val renderer = GameCardsRenderer.eventualGameCardsRenderer ?: return
        val game = GameManager.eventualGame ?: return
        game.melds.filter { !MeldsChecker().isValidMeld(it.cards) }.forEach { meld ->
            renderer.cardsViewsForCards(meld.cards).forEach {
                it.evidenced = true
                it.invalidate()
            }
        }
    }

    fun unevidenceWrongMelds() {
        val renderer = GameCardsRenderer.eventualGameCardsRenderer ?: return
        val game = GameManager.eventualGame ?: return
        renderer.cardsViewsForCards(game.allCards).filter { it.evidenced }.forEach {
            it.evidenced = false
            it.invalidate()
        }
    }
}
