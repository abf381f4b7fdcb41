package com.telvezo.android.cards.startupmanager.modules.gamestats

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.telvezo.android.cards.App
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameCompletedSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import java.util.Calendar

/** The persisted statistics of the completed games: one row a game, with its result and when it ended. */
object GameStatsModelManager {

    private class GameStatsDatabase(context: Context) : SQLiteOpenHelper(context, "gamestats.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE games (matchID TEXT PRIMARY KEY, result TEXT NOT NULL, endedAt INTEGER NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    @Synchronized
    private fun <T> withDatabase(block: (SQLiteDatabase) -> T): T = GameStatsDatabase(App.context).use { block(it.writableDatabase) }

    fun alreadyRecordedGameStats(game: CGame): Boolean =
        withDatabase { DatabaseUtils.queryNumEntries(it, "games", "matchID = ?", arrayOf(game.matchID)) > 0 }

    /** Persists the game's result, then calls completion. */
    fun recordedGameStats(game: CGame, completion: () -> Unit) {
        val row = ContentValues()
        row.put("matchID", game.matchID)
        row.put("result", getResult(game).name)
        row.put("endedAt", System.currentTimeMillis())
        withDatabase { it.insertWithOnConflict("games", null, row, SQLiteDatabase.CONFLICT_IGNORE) }
        completion()
    }

    /** A game stopped before its end is abandoned; a completed one is drawn, won or lost by the player on this device. */
    fun getResult(game: CGame): GameResultEncodedForTelvezoServer = when {
        game.infos.status != CGameStatus.completed -> GameResultEncodedForTelvezoServer.abandoned
        game.infos.completedSubstatus == CGameCompletedSubstatus.completedWithDrew -> GameResultEncodedForTelvezoServer.drew
        game.isThisDevicePlayerTheGameWinner -> GameResultEncodedForTelvezoServer.won
        else -> GameResultEncodedForTelvezoServer.lost
    }

    /** True if at least count matches ended today. */
    fun areThereAtLeastMatchesCountEndedToday(count: Int): Boolean {
        val startOfToday = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        return withDatabase { DatabaseUtils.queryNumEntries(it, "games", "endedAt >= ?", arrayOf(startOfToday.toString())) >= count }
    }
}
