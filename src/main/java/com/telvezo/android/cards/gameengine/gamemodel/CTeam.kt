package com.telvezo.android.cards.gameengine.gamemodel

import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer

/** Players playing together (games with teams), with the melds they laid. */
class CTeam(val players: List<CPlayer> = emptyList()) {
    var scores: List<CScore> = emptyList()
    var melds: List<CMeld> = emptyList()

    fun smallStockWasTakenInOnePlayerHand(): Boolean =
        players.any { p -> p.turns.any { t -> t.significativeMoves.any { it.type == CPlayerMoveType.takeSmallStockInHand } } }

    /** True when the first meld this team laid was laid by player. */
    fun playedAMeldAsFirstInHisTeam(player: CPlayer): Boolean {
        val meldTypes = listOf(CPlayerMoveType.createNewMeld, CPlayerMoveType.createNewMeldTakginCardFromDiscardPile)
        val first = players.flatMap { p -> p.turns.filter { t -> t.significativeMoves.any { it.type in meldTypes } }.map { p to it.UID } }
            .minByOrNull { it.second }
        return first?.first === player
    }
}
