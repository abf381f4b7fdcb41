/*
 * Reparents each player's hand card views, putting south under its own container and every other
 * position under the shared opponents container, then asks the renderer to refresh all hands and
 * pass the completion along.
 */
package com.telvezo.android.cards.gui.game.renderers

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition

internal class MoveHandCardViews(
  private val game: CGame,
  private val renderer: GameCardsRenderer,
  private val completion: (CGame) -> Unit): (CGame) -> Unit {

  override fun invoke(it: CGame) {
    // Move each player's hand card views to the container view for its table position

    game.players.forEach { player ->
        when(player.gameTableLocation){

          CPlayerGameTablePosition.south ->
            renderer.moveCardViewsToSuperview(player.hand.cards, renderer.binding.southPlayerHandView)

          else ->
            renderer.moveCardViewsToSuperview(player.hand.cards, renderer.binding.opponentsHandsView)

        }
    }

    // This runs only after every player's views have been reparented, so the refresh sees the
    // final containers.
    renderer.refreshPlayersHands(game, completion)
  }
}
