package com.telvezo.android.cards.gui.jokermanager

import com.telvezo.android.cards.gameengine.gamemodel.CGame

/** Re-resolves the value and colour of jokers in melds after a move. */
class JokerManager {
    fun processEventualJokersInSetsNeedingAReset(game: CGame, completion: (CGame) -> Unit) {
        TODO("rules")
    }
}
