/*
 * Starts or stops the small stock wiggle on the stored game, depending on whether the south player
 * may take it, then hands the completion to the renderer's executeIfPossible.
 */
package com.telvezo.android.cards.gui.game.renderers

import com.telvezo.android.cards.gameengine.gamemodel.CGame

internal class CreateSmallStocksCallback(
    val smallStockCanBeTakenFromSouthPlayer: Boolean,
    val renderer: GameCardsRenderer,
    val game: CGame,
     val completion: (CGame) ->  Unit) : (CGame) -> Unit {

    override fun invoke(it: CGame) {
        if (smallStockCanBeTakenFromSouthPlayer)
            renderer.startSmallStockWiggling(game)
        else
            renderer.stopSmallStockWiggling(game)
        renderer.executeIfPossible(completion)
    }
}
