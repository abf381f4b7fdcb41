/*
 * A singleton game callback whose invoke leaves the game and views untouched.
 */
package com.telvezo.android.cards.gui.game.renderers

import com.telvezo.android.cards.gameengine.gamemodel.CGame

object DiscardPileFirstCallback : (CGame) -> Unit {

  override fun invoke(gm: CGame) {
  }

}
