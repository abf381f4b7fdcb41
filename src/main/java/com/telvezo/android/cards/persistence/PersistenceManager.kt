package com.telvezo.android.cards.persistence

import com.telvezo.android.cards.gameengine.gamemodel.CGameMode
import com.telvezo.android.cards.gameengine.gamemodel.CGameType

/** Saves the game in progress and loads saved games. */
object PersistenceManager {
    fun persistCurrentGame() {
        TODO("flow")
    }

    /** Loads the game a previous run persisted into GameManager.eventualGame, marked as restoring; false when there is none. */
    fun restoredLastPersistedGameIfAny(): Boolean = TODO("flow")

    suspend fun loadLastPersistedGameForSupport(gameMode: CGameMode, gameType: CGameType): PersistedGame? = TODO("flow")
}
