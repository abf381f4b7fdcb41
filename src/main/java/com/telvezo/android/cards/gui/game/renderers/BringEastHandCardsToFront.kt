/*
 * Raises the east hand's card views to the top of the drawing order once the game or turn is
 * completed, or whenever the debug flag forces cards uncovered; any other position or state leaves
 * the views untouched.
 */
package com.telvezo.android.cards.gui.game.renderers

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition
import com.telvezo.android.cards.startupmanager.modules.ModConstants

internal class BringEastHandCardsToFront(val gameTablePosition: CPlayerGameTablePosition,
                                        val cards: List<CCard>,
                                        val renderer: GameCardsRenderer) : (CGame) -> Unit {

  override fun invoke(it: CGame) {
    // The state is read from the global game, not from the argument passed in.
    val gm = GameManager.eventualGame
    if ((gm == null || gm.infos == null || gm.infos!!.isGameCompletedOrTurnCompleted().not()) &&
        ModConstants.debugForceCardsAlwaysUncovered.not())
      return
    if(gameTablePosition == CPlayerGameTablePosition.east)
      // The list is walked in reverse, so its first card is brought forward last and ends on top.
      for (card in cards.reversed())
        renderer.cardViewForCardUID(card.uid).bringToFront()
  }
}
