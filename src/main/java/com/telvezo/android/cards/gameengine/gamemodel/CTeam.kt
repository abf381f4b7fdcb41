package com.telvezo.android.cards.gameengine.gamemodel

import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer

/** Players playing together (games with teams). */
class CTeam {
    var scores: List<CScore> = emptyList()

    fun smallStockWasTakenInOnePlayerHand(): Boolean = TODO("rules")

    fun playedAMeldAsFirstInHisTeam(player: CPlayer): Boolean = TODO("rules")
}
