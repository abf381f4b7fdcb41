package com.telvezo.android.cards.startupmanager.modules.postgametermination

import com.telvezo.android.cards.gameengine.gamemodel.CGame

/** After a game, may promote the maker's other apps that are not installed; always continues through one of the two callbacks. */
object PostGameTerminationPromoteNotInstalledTelvezoApps {
    /**
     * The build names none of the maker's other apps, so there is nothing to promote: the chain
     * goes on to the ads through acceptAdCompletion.
     */
    fun executeIfNecessary(
        reason: String,
        eventualCompletedGame: CGame,
        declineAdCompletion: () -> Unit,
        acceptAdCompletion: () -> Unit
    ) {
        acceptAdCompletion()
    }
}
