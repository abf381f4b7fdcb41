package com.telvezo.android.cards.gui.jokermanager

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker

/** Re-resolves the value and colour of jokers in melds after a move. */
class JokerManager {
    /**
     * A joker stands for the card its place in the meld gives it, so each valid meld holding one is
     * put back in order; this flavour's pack has no jokers and the game goes on unchanged.
     */
    fun processEventualJokersInSetsNeedingAReset(game: CGame, completion: (CGame) -> Unit) {
        for (meld in game.melds.filter { m -> m.cards.any { it.isJokerOrPinella() } }) {
            MeldsChecker().arranged(meld.cards)?.let { meld.cards = it }
        }
        completion(game)
    }
}
