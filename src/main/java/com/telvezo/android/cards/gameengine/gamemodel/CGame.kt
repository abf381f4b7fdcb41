package com.telvezo.android.cards.gameengine.gamemodel

import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition
import java.util.UUID

/** The model of one game: players in seat order, cards, melds and status. */
class CGame(val infos: CGameInfos, val players: List<CPlayer>) {
    var matchID: String = UUID.randomUUID().toString()
    var remoteMatchID: String? = null
    var remoteMatchWasDeletedFromServer: Boolean? = null

    lateinit var dealer: CPlayer
    var eventualCurrentPlayer: CPlayer? = null
    val currentPlayer: CPlayer
        get() = eventualCurrentPlayer!!

    var allCards: List<CCard> = emptyList()
        internal set
    var pack: CPack = CPack()
    var discardPile: CPack = CPack()
    var smallStocks: List<CPack> = emptyList()
    var smallStockCanBeTakenInHandByCurrentPlayer: Boolean? = null
    var melds: List<CMeld> = emptyList()
    var teams: List<CTeam> = emptyList()

    var lastOtherPlayerExecutedMoveType: CPlayerMoveType? = null
    var focusOnMeldContainingCardUID: Byte? = null
    var focusScrollViewOnMeld_meldAtIndex: Int? = null
    var patch_completedStatusAtGameEndAlreadyProcessed: Boolean = false
    var isThisDevicePlayerTheGameWinner: Boolean = false
    var isThisDevicePlayerTheTurnWinner: Boolean = false

    var destroyViewCalledOnAndroidDevice: Boolean
        get() = infos.destroyViewCalledOnAndroidDevice
        set(value) {
            infos.destroyViewCalledOnAndroidDevice = value
        }

    val eventualSouthPlayer: CPlayer?
        get() = playerAt(CPlayerGameTablePosition.south)
    val eventualEastPlayer: CPlayer?
        get() = playerAt(CPlayerGameTablePosition.east)
    val southPlayer: CPlayer
        get() = eventualSouthPlayer!!
    val thisDevicePlayer: CPlayer?
        get() = players.firstOrNull { it.isHumanPlayerOnThisDevice }
    val nonCurrentPlayersAreAllAutomas: Boolean
        get() = players.filter { it !== eventualCurrentPlayer }.none { it.isHuman }
    val isOnlineCurrentPlayerOwnedByThisDevice: Boolean
        get() = TODO("online")
    val allJokersAndPinellas: List<CCard>
        get() = allCards.filter { it.isJokerOrPinella() }

    @JvmName("matchIDFun")
    fun getMatchID(): String = matchID

    @JvmName("eventualCurrentPlayerFun")
    fun getEventualCurrentPlayer(): CPlayer? = eventualCurrentPlayer

    @JvmName("eventualSouthPlayerFun")
    fun getEventualSouthPlayer(): CPlayer? = eventualSouthPlayer

    @JvmName("eventualEastPlayerFun")
    fun getEventualEastPlayer(): CPlayer? = eventualEastPlayer

    fun getEventualWestPlayer(): CPlayer? = playerAt(CPlayerGameTablePosition.west)

    fun getEventualNorthPlayer(): CPlayer? = playerAt(CPlayerGameTablePosition.north)

    fun getEventualNextPlayer(): CPlayer? = TODO("flow")

    @JvmName("setDestroyViewCalledOnAndroidDeviceFun")
    fun setDestroyViewCalledOnAndroidDevice(value: Boolean) {
        destroyViewCalledOnAndroidDevice = value
    }

    @JvmName("isThisDevicePlayerTheGameWinnerFun")
    fun isThisDevicePlayerTheGameWinner(): Boolean = isThisDevicePlayerTheGameWinner

    @JvmName("isThisDevicePlayerTheTurnWinnerFun")
    fun isThisDevicePlayerTheTurnWinner(): Boolean = isThisDevicePlayerTheTurnWinner

    fun playerIndex(playerID: String): Int = players.indexOfFirst { it.playerID == playerID }

    fun nonEliminatedPlayers(): List<CPlayer> = players.filter { !it.eliminated }

    fun getCurrentPlayerTurn(): CTurn = TODO("flow")

    fun areAllOnlinePlayersOwnedByThisDevice(): Boolean = TODO("online")

    fun isDrewBecauseAllOpponentsHaveTheSamePoints(): Boolean = TODO("rules")

    fun isDrewBecauseAllOpponentsHaveTheSameVictoryPoints(): Boolean = TODO("rules")

    /** Changes the substatus, keeping the previous one. */
    fun set(substatus: CGameSubstatus) {
        infos.previousSubstatus = infos.substatus
        infos.substatus = substatus
    }

    fun eventualMeldContaining(uid: Byte): CMeld? = melds.firstOrNull { meld -> meld.cards.any { it.UID == uid } }

    fun cardContainedIn(uid: Byte): CCardContainerType {
        fun List<CCard>.has() = any { it.UID == uid }
        return when {
            pack.cards.has() -> CCardContainerType.pack
            melds.any { it.cards.has() } -> CCardContainerType.meld
            eventualSouthPlayer?.hand?.cards?.has() == true -> CCardContainerType.southPlayerHand
            players.any { it.hand.cards.has() } -> CCardContainerType.otherPlayerHand
            smallStocks.any { it.cards.has() } -> CCardContainerType.smallStock
            discardPile.cards.has() -> CCardContainerType.discardPile
            else -> CCardContainerType.notfound
        }
    }

    fun cardsWithUUIDs(uids: List<Byte>): List<CCard> = uids.mapNotNull { uid -> allCards.firstOrNull { it.UID == uid } }

    fun cardsInNonDestinationContainers(): List<CCard> = TODO("rules")

    fun currentPlayerTeam(): CTeam = TODO("rules")

    fun playerTeam(player: CPlayer): CTeam = TODO("rules")

    fun otherTeams(player: CPlayer): List<CTeam> = TODO("rules")

    fun currentPlayerTeamMates(): List<CPlayer> = TODO("rules")

    fun currentPlayerTeamMelds(): List<CMeld> = TODO("rules")

    fun teamMelds(team: CTeam): List<CMeld> = TODO("rules")

    private fun playerAt(position: CPlayerGameTablePosition): CPlayer? = players.firstOrNull { it.gameTableLocation == position }
}
