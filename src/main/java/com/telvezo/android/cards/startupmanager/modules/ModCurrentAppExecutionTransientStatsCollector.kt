package com.telvezo.android.cards.startupmanager.modules

import com.telvezo.android.cards.gameengine.gamemodel.CGame

/** In-memory statistics of the games completed since the app started. */
object ModCurrentAppExecutionTransientStatsCollector {
    private var completedGamesCounter = 0

    var lastCompletedGameWasWon = false
        private set

    fun recordGameCompleted(game: CGame) {
        TODO("services")
    }

    fun getCompletedGamesCounter(): Int = completedGamesCounter
}
