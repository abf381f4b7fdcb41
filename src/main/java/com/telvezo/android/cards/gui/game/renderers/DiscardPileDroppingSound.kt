/*
 * A no-argument callback that plays the card-dropping sound through the sound manager.
 */
package com.telvezo.android.cards.gui.game.renderers

import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager

val DiscardPileDroppingSound : () -> Unit = { ModSoundManager.playDroppingCard() }
