package com.telvezo.android.cards.persistence

import com.telvezo.android.cards.App
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameCompletedSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameMode
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gameengine.gamemodel.PCGame
import java.io.File

/** Saves the game in progress and loads saved games: one file holds the last one saved. */
object PersistenceManager {
    private val file: File
        get() = File(App.context.filesDir, "persistedGame.pb")

    fun persistCurrentGame() {
        GameManager.eventualGame?.let { persist(GameManager.currentGameSnapshot()) }
    }

    internal fun persist(snapshot: PCGame?) {
        if (snapshot == null) file.delete() else file.writeBytes(snapshot.toByteArray())
    }

    private fun lastPersistedGame(): PCGame? = file.takeIf { it.exists() }?.let { PCGame.parseFrom(it.readBytes()) }

    /**
     * Loads the offline game a previous run persisted into GameManager.eventualGame, marked as
     * restoring; false when there is none. An online game goes on from the server's matches list.
     */
    fun restoredLastPersistedGameIfAny(): Boolean {
        val snapshot = lastPersistedGame() ?: return false
        if (GameManager.eventualGame != null || snapshot.status != CGameStatus.playing.name || snapshot.mode == CGameMode.online.name) return false
        GameManager.startRestoredGame(snapshot)
        return true
    }

    suspend fun loadLastPersistedGameForSupport(gameMode: CGameMode, gameType: CGameType): PersistedGame? =
        lastPersistedGame()?.takeIf { it.mode == gameMode.name && it.type == gameType.name }?.let {
            PersistedGame(gameMode, gameType, CGameStatus.valueOf(it.status), CGameSubstatus.valueOf(it.substatus),
                it.completedSubstatus.takeIf { s -> s.isNotEmpty() }?.let { s -> CGameCompletedSubstatus.valueOf(s) })
        }
}
