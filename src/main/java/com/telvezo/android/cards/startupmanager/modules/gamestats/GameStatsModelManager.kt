package com.telvezo.android.cards.startupmanager.modules.gamestats

import com.telvezo.android.cards.gameengine.gamemodel.CGame

/** The persisted statistics of the completed games. */
object GameStatsModelManager {

    fun alreadyRecordedGameStats(game: CGame): Boolean = TODO("services")

    /** Persists the game's result, then calls completion. */
    fun recordedGameStats(game: CGame, completion: () -> Unit) {
        TODO("services")
    }

    fun getResult(game: CGame): GameResultEncodedForTelvezoServer = TODO("services")

    /** True if at least count matches ended today. */
    fun areThereAtLeastMatchesCountEndedToday(count: Int): Boolean = TODO("services")
}
