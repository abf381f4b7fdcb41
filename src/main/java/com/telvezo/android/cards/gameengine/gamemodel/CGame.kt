package com.telvezo.android.cards.gameengine.gamemodel

import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition.*
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.multipleTurnsEndGameDetector
import com.telvezo.android.cards.startupmanager.modules.settings.model.playInClockwiseOrder
import com.telvezo.android.cards.startupmanager.modules.settings.model.pointsToCompletePointBasedGame
import com.telvezo.android.cards.startupmanager.modules.settings.model.turnsToCompletePointBasedGame
import java.util.UUID

/** The model of one game: players in seat order, cards, melds and status. */
class CGame(val infos: CGameInfos, val players: List<CPlayer>) {
    var matchID: String = UUID.randomUUID().toString()
    var remoteMatchID: String? = null
    var remoteMatchWasDeletedFromServer: Boolean? = null
    /** Online, every device shuffles the pack of each match with this seed from the server, so all deal alike. */
    var onlineShuffleSeed: Long = 0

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
        get() = eventualCurrentPlayer?.let { isOwnedByThisDevice(it) } == true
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

    fun getEventualNextPlayer(): CPlayer? = eventualCurrentPlayer?.let { playerAfter(it) }

    /** The non-eliminated player after player, anticlockwise unless Settings.playInClockwiseOrder. */
    fun playerAfter(player: CPlayer): CPlayer {
        val order = if (Settings.playInClockwiseOrder) listOf(south, west, north, east) else listOf(south, east, north, west)
        val seated = (nonEliminatedPlayers() + player).distinct().sortedBy { order.indexOf(it.gameTableLocation) }
        return seated[(seated.indexOf(player) + 1) % seated.size]
    }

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

    fun getCurrentPlayerTurn(): CTurn = currentPlayer.turns.last()

    fun areAllOnlinePlayersOwnedByThisDevice(): Boolean = players.all { isOwnedByThisDevice(it) }

    /** This device plays its human and, when its human is the first human seated, the automas. */
    fun isOwnedByThisDevice(player: CPlayer): Boolean =
        player.isHumanPlayerOnThisDevice || !player.isHuman && players.firstOrNull { it.isHuman }?.isHumanPlayerOnThisDevice == true

    /** Every team, or every player without teams, scored the same points in the last match. */
    fun isDrewBecauseAllOpponentsHaveTheSamePoints(): Boolean =
        allTheSame(competitorsScores().map { s -> s.lastOrNull()?.let { it.points - (s.getOrNull(s.size - 2)?.points ?: 0) } })

    /** Every team, or every player without teams, has the same points in the game so far. */
    fun isDrewBecauseAllOpponentsHaveTheSameVictoryPoints(): Boolean = allTheSame(competitorsScores().map { it.lastOrNull()?.points })

    /** The player who emptied his hand: he wins the match. */
    fun eventualMatchWinner(): CPlayer? = nonEliminatedPlayers().firstOrNull { it.hand.cards.isEmpty() }

    /** With the stock empty, nobody did anything but pass in his last turn: the match ends in a draw. */
    fun isMatchDrawn(): Boolean = pack.cards.isEmpty() && nonEliminatedPlayers().all { p ->
        p.turns.lastOrNull()?.significativeMoves?.all { it.type == CPlayerMoveType.passTurnToNextPlayer } == true
    }

    /** At the end of a match of a score game, adds to each player the points left in his hand. */
    fun recordMatchScores() {
        players.forEach { it.scores = it.scores + CScore(it.totalPoints() + it.pointsInHand()) }
    }

    /**
     * A score game ends after Settings.turnsToCompletePointBasedGame matches or, with the
     * PointsBasedEndGameDetector, when a player reaches Settings.pointsToCompletePointBasedGame.
     */
    fun isScoreGameCompleted(): Boolean =
        if (Settings.multipleTurnsEndGameDetector == "PointsBasedEndGameDetector") players.any { it.totalPoints() >= Settings.pointsToCompletePointBasedGame }
        else players.first().scores.size >= Settings.turnsToCompletePointBasedGame

    /** The match winner in a single game; in a score game the players with the fewest points. */
    fun gameWinners(): List<CPlayer> {
        if (infos.type != CGameType.score) return listOfNotNull(eventualMatchWinner())
        val best = nonEliminatedPlayers().minOfOrNull { it.totalPoints() }
        return nonEliminatedPlayers().filter { it.totalPoints() == best }
    }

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

    /** Cards no card can be dropped on: the stock, the other players' hands and the small stocks. */
    fun cardsInNonDestinationContainers(): List<CCard> =
        pack.cards + players.filter { it !== eventualSouthPlayer }.flatMap { it.hand.cards } + smallStocks.flatMap { it.cards }

    fun currentPlayerTeam(): CTeam = playerTeam(currentPlayer)

    fun playerTeam(player: CPlayer): CTeam = teams.first { player in it.players }

    fun otherTeams(player: CPlayer): List<CTeam> = teams - playerTeam(player)

    fun currentPlayerTeamMates(): List<CPlayer> = currentPlayerTeam().players - currentPlayer

    fun currentPlayerTeamMelds(): List<CMeld> = teamMelds(currentPlayerTeam())

    fun teamMelds(team: CTeam): List<CMeld> = team.melds

    private fun competitorsScores(): List<List<CScore>> = if (teams.isNotEmpty()) teams.map { it.scores } else nonEliminatedPlayers().map { it.scores }

    private fun allTheSame(points: List<Int?>): Boolean = points.size > 1 && points[0] != null && points.distinct().size == 1

    private fun playerAt(position: CPlayerGameTablePosition): CPlayer? = players.firstOrNull { it.gameTableLocation == position }
}
