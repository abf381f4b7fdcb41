/*
 * A singleton callback that accepts a game and does nothing with it.
 */
package com.telvezo.android.cards.gui.game.renderers

import com.telvezo.android.cards.gameengine.gamemodel.CGame

object IgnoreGameCallback : (CGame) -> Unit{
  override fun invoke(it: CGame) {}
}
