/*
 * A game callback stored as a lambda with an empty body, so invoking it has no effect.
 */
package com.telvezo.android.cards.gui.game.renderers

import com.telvezo.android.cards.gameengine.gamemodel.CGame

  val SmallStocksCallback : (CGame) -> Unit = {}
