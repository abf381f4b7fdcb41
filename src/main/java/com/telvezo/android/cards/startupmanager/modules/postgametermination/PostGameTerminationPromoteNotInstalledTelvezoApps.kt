package com.telvezo.android.cards.startupmanager.modules.postgametermination

import com.telvezo.android.cards.gameengine.gamemodel.CGame

/** After a game, may promote the maker's other apps that are not installed; always continues through one of the two callbacks. */
object PostGameTerminationPromoteNotInstalledTelvezoApps {
    fun executeIfNecessary(
        reason: String,
        eventualCompletedGame: CGame,
        declineAdCompletion: () -> Unit,
        acceptAdCompletion: () -> Unit
    ) {
        TODO("services")
    }
}
