/*
 * Counts completed games and remembers whether the last one was won, in memory only, so both reset
 * when the process restarts.
 */
package com.telvezo.android.cards.startupmanager.modules

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.startupmanager.modules.gamestats.GameResultEncodedForTelvezoServer
import com.telvezo.android.cards.startupmanager.modules.gamestats.GameStatsModelManager

/** In-memory statistics of the games completed since the app started. */
object ModCurrentAppExecutionTransientStatsCollector {
    private var completedGamesCounter = 0

    var lastCompletedGameWasWon = false
        private set

    fun recordGameCompleted(game: CGame) {
        // A game not in completed status maps to abandoned, so it clears the won flag too.
        completedGamesCounter++
        lastCompletedGameWasWon = GameStatsModelManager.getResult(game) == GameResultEncodedForTelvezoServer.won
    }

    fun getCompletedGamesCounter(): Int = completedGamesCounter
}
