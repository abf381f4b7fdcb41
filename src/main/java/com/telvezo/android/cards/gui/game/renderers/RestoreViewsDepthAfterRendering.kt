package com.telvezo.android.cards.gui.game.renderers

import android.os.Handler
import android.os.Looper

import com.telvezo.android.cards.gameengine.gamemodel.CGame

internal class RestoreViewsDepthAfterRendering(
  val duration: Double,
  val renderer: GameCardsRenderer,
  val completion: (CGame) -> Unit
) : (CGame) -> Unit {

  override fun invoke(it: CGame) {
    val handler = Handler(Looper.getMainLooper())
    // The duration is in seconds: 1.9 gives 1900 ms. Completion does not wait for it.
    handler.postDelayed({
      renderer.restoreViewsDepthAfterAllCardsRendering()
    }, (duration * 1000).toLong())
    renderer.executeIfPossible(completion)
  }
}
