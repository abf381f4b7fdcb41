package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.startupmanager.modules.ModAdvertisements
import com.telvezo.android.cards.startupmanager.modules.TextOnlyInterstitialPresentationTime

internal class SingleGameInterstitialAction(
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        // When an interstitial is presented, starting the game is left to the action run after it
        // closes; otherwise the game starts here directly.
        val succeeded: Boolean = ModAdvertisements.presentedTextOnlyInterstitialAdIfPossibleAndNecessary(TextOnlyInterstitialPresentationTime.AT_SINGLE_MATCH_BEGIN, SingleGameAfterInterstitialAction(fragment))
        if (!succeeded) fragment.startSingleOfflineGame()
    }
}
