package com.telvezo.android.cards.persistence

import com.telvezo.android.cards.gameengine.gamemodel.CGameCompletedSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameMode
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameType

/** Summary of a saved game. */
data class PersistedGame(
    val gameMode: CGameMode,
    val gameType: CGameType,
    val gameStatus: CGameStatus,
    val gameSubstatus: CGameSubstatus,
    val gameCompletedSubstatus: CGameCompletedSubstatus?
)
