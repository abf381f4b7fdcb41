package com.telvezo.android.cards.gameengine.gamemodel

/** Kind of game; [gameType] is the cards server's name for it. */
enum class CGameType(val gameType: String) {
    single("single"),
    score("score"),
    unknown("unknown");

    val onmadeserverGameType: String
        get() = gameType

    companion object {
        fun fromServer(serverGameType: String): CGameType = values().firstOrNull { it.gameType == serverGameType } ?: unknown
    }
}
