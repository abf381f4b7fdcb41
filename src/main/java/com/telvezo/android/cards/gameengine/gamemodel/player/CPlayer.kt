package com.telvezo.android.cards.gameengine.gamemodel.player

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.gameengine.gamemodel.CScore
import com.telvezo.android.cards.gameengine.gamemodel.CTurn
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.southHumanPlayerStrength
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
    /** One entry a completed match of a score game: the running total of points after it. */
    var scores: List<CScore> = emptyList()
    /** His turns of the current match, oldest first; the last one is in progress while he plays. */
    var turns: List<CTurn> = emptyList()
    var eliminated: Boolean = false
    var askedToSuspend: Boolean? = null
    var suspended: Boolean? = null
    var refusedInvite: Boolean? = null
    var acceptedInvite: Boolean? = null
    var remoteOnlinePlayerIndex: Int? = null

    @JvmName("isHumanPlayerOnThisDeviceFun")
    fun isHumanPlayerOnThisDevice(): Boolean = isHumanPlayerOnThisDevice

    /** How well he plays, 0.1 to 1.0: the automas play as strong as the human on this device has proved to be. */
    fun strength(game: CGame): Float = Settings.southHumanPlayerStrength

    fun tookACardFromStockDuringHisLastTurn(): Boolean = tookACardFromStock(turns.lastOrNull())

    fun tookACardFromStockDuringHisPreviousTurn(): Boolean = tookACardFromStock(turns.getOrNull(turns.size - 2))

    /** Points of the cards left in his hand. */
    fun pointsInHand(): Int = hand.cards.sumOf { it.points }

    /** Points of the game so far (lower is better). */
    fun totalPoints(): Int = scores.lastOrNull()?.points ?: 0

    private fun tookACardFromStock(turn: CTurn?): Boolean =
        turn?.significativeMoves?.any { it.type == CPlayerMoveType.takeCardFromStock } == true
}
