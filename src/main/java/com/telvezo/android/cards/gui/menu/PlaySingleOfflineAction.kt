/*
 * Sends the offline single-game tap through the fragment's shared button handler, with its
 * tracking ID and the interstitial step to run.
 */
package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.startupmanager.modules.TrackingAtFirstStartupButtonID

internal class PlaySingleOfflineAction(
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        fragment.commonButtonExecute(TrackingAtFirstStartupButtonID.playSingleGameOffline, SingleGameInterstitialAction(fragment))
    }
}
