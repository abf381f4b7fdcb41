package com.telvezo.android.cards.gameengine.phases

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.hasDiscardPile

/** Phase that opens the discard pile with the top stock card, in games that have one. */
class CreateDiscardPile {
    fun createDiscardPileIfNecessary(game: CGame) {
        if (!Settings.hasDiscardPile || game.pack.cards.isEmpty()) return
        game.discardPile = CPack(game.pack.cards.take(1))
        game.pack = CPack(game.pack.cards.drop(1))
    }
}
