/*
 * Uses the same completion check as the east callback, then raises every given card view to the
 * front with no position check, so the caller decides whose cards it passes.
 */
package com.telvezo.android.cards.gui.game.renderers

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.startupmanager.modules.ModConstants

internal class BringNorthHandCardsToFront(val cards: List<CCard>,
                                         val renderer: GameCardsRenderer) : (CGame) -> Unit {

  override fun invoke(it: CGame) {
    // A null game or missing infos counts as not completed, so nothing moves unless the debug flag
    // is set.
    val gm = GameManager.eventualGame
    if ((gm == null || gm.infos == null || gm.infos!!.isGameCompletedOrTurnCompleted().not()) &&
        ModConstants.debugForceCardsAlwaysUncovered.not())
      return
    for (card in cards.reversed())
      renderer.cardViewForCardUID(card.uid).bringToFront()
  }
}
