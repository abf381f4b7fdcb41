/*
 * Plays the card-dropping sound when invoked, unless it was built with silent set to true.
 */
package com.telvezo.android.cards.gui.game.renderers

import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager

internal class PlayDroppingCardUnlessSilent(val silent: Boolean) : () -> Unit {
  override fun invoke() {
    if(silent.not())
      ModSoundManager.playDroppingCard()
  }
}
