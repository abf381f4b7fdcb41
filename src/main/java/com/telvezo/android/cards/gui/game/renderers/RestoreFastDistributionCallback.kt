/*
 * Resets state after rendering: makes the discard pile fully opaque, writes the saved
 * fast-distribution value back into Settings, then calls the completion with the same game.
 */
package com.telvezo.android.cards.gui.game.renderers

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.fastCardDistribution

internal class RestoreFastDistributionCallback(
  private val renderer: GameCardsRenderer,
  private val fastCardDistributionSettingToBeRestored: Boolean,
  private val completion: (CGame) -> Unit) : (CGame) -> Unit {
  override fun invoke(gm: CGame) {
    renderer.binding.discardPile.alpha = 1.0F
    Settings.fastCardDistribution = fastCardDistributionSettingToBeRestored
    // Settings are restored before the completion runs, so the completion sees the restored value.
    completion.invoke(gm)
  }
}
