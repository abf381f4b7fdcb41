/*
 * Drives a countdown over small stock indices: index zero runs the completion with the stored
 * game, and any higher index asks the renderer to place the stock one index lower.
 */
package com.telvezo.android.cards.gui.game.renderers

import com.telvezo.android.cards.gameengine.gamemodel.CGame

internal class RecursivePlaceNextSmallStock(
  val smallStockIndex: Int,
  val completion: (CGame) -> Unit,
  val game: CGame,
  val renderer: GameCardsRenderer,
  val smallStockCanBeTakenFromSouthPlayer: Boolean
) : (CGame) -> Unit{


  override fun invoke(it: CGame) {
    if (smallStockIndex == 0)
      completion(game)
    else renderer.recursivePlaceSmallStock(
      game,
      smallStockCanBeTakenFromSouthPlayer,
      smallStockIndex - 1, false, completion
    )
  }

}
