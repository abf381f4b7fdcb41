package com.telvezo.android.cards.gameengine

import com.telvezo.android.cards.gui.game.GameFragment

/**
 * Destroys the game manager and dismisses the game fragment.
 * On completion shows an error message.
 */
internal object ForcedAbandonDismissAction : () -> Unit {

    override operator fun invoke() {

        // With no game fragment present, nothing is destroyed and no alert appears.
        GameFragment.eventualGameFragment?.destroyGameManagerAndDismiss(ForcedAbandonAlertAction)
    }
}
