/*
 * Plays the distributed-card sound, passing the stored per-card distribution duration to the sound
 * manager each time it is invoked.
 */
package com.telvezo.android.cards.gui.game.renderers

import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager

internal class PlayDistributedCardSound(val singleCardDistributionDuration: Double) : () -> Unit {
    override fun invoke() {
        ModSoundManager.playDistributedCard(singleCardDistributionDuration)
    }
}
