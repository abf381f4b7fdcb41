package com.telvezo.android.cards.gameengine.phases

import com.telvezo.android.cards.gameengine.gamemodel.CGame

/** Phase that opens the discard pile with the top stock card, in games that have one. */
class CreateDiscardPile {
    fun createDiscardPileIfNecessary(game: CGame) {
        TODO("flow")
    }
}
