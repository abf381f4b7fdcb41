package com.telvezo.android.cards.gameengine.gamemodel.player

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.gameengine.gamemodel.CScore
import java.util.Date

class CPlayer(
    val playerID: String,
    val alias: String,
    val isHuman: Boolean,
    val isHumanPlayerOnThisDevice: Boolean,
    val gameTableLocation: CPlayerGameTablePosition
) {
    val isSouthPlayer: Boolean
        get() = gameTableLocation == CPlayerGameTablePosition.south

    var hand: CPack = CPack()
    var handUpdateTime: Date = Date()
    var scores: List<CScore> = emptyList()
    var eliminated: Boolean = false
    var askedToSuspend: Boolean? = null
    var suspended: Boolean? = null
    var refusedInvite: Boolean? = null
    var acceptedInvite: Boolean? = null
    var remoteOnlinePlayerIndex: Int? = null

    @JvmName("isHumanPlayerOnThisDeviceFun")
    fun isHumanPlayerOnThisDevice(): Boolean = isHumanPlayerOnThisDevice

    fun strength(game: CGame): Float = TODO("automa")

    fun tookACardFromStockDuringHisLastTurn(): Boolean = TODO("rules")

    fun tookACardFromStockDuringHisPreviousTurn(): Boolean = TODO("rules")
}
