/*
 * Holds one remote match's ID, its latest match and players snapshots, and the matching flag as
 * object state. createNewCGame must therefore run first: until then currentGame finds no game, and
 * the update methods return early. buildGame turns the stored snapshots into a fresh CGame and
 * hands it to GameManager. The commands path decodes each new turn's Base64 protobuf moves and
 * executes them, while convert2Firestore encodes outgoing moves the same way. When the players
 * list, this device's seat, the shuffle seed or the commands document cannot be read, a
 * processing-failed notification is posted.
 */
package com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.firestore.firestore2gamemodel

import com.google.firebase.firestore.DocumentSnapshot
import com.telvezo.android.cards.gameengine.ExecuteReceivedMovesAction
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameInfos
import com.telvezo.android.cards.gameengine.gamemodel.CGameMode
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.gameengine.gamemodel.PCPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition.east
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition.north
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition.south
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition.west
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.remotemodel.RemoteCommand
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.remotemodel.RemoteCommands
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.playInClockwiseOrder
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
import java.util.Base64
import java.util.Date

/**
 * Converts between the match's Firestore documents and the local game model. The match document
 * holds gameType, status (matching, playing, suspended or deleted), shuffleSeed and dealerIndex;
 * the players document a list "players" in seat order; the commands document the RemoteCommands.
 * While the match is matching players the local game is built again at each change; once it plays,
 * changes only update it.
 */
object Firestore2GameModelConverter {

    /** remoteCommands is null when the game could not be built. */
    class CreateNewCGameResult(val remoteCommands: RemoteCommands?)

    /** The moves of one remote player's turn, handed to GameManager. */
    class ConvertFromFirestoreCommandsResult(val moves: List<CPlayerMove>, val playerIndex: Int)

    /**
     * The only match the update methods accept. It is set only by createNewCGame.
     */
    private var remoteMatchID: String? = null
    private var matchSnapshot: DocumentSnapshot? = null
    private var matchPlayersSnapshot: DocumentSnapshot? = null
    /**
     * True when the last built game had status matching. While it is true, every match or players
     * change rebuilds the game instead of patching it.
     */
    private var matching = false

    fun createNewCGame(
        remoteMatchID: String,
        matchSnapshot: DocumentSnapshot,
        matchPlayersSnapshot: DocumentSnapshot,
        matchPlayersCommandsSnapshot: DocumentSnapshot
    ): CreateNewCGameResult {
        this.remoteMatchID = remoteMatchID
        this.matchSnapshot = matchSnapshot
        this.matchPlayersSnapshot = matchPlayersSnapshot
        // If the game cannot be built, no commands are applied and the result carries null.
        if (!buildGame()) return CreateNewCGameResult(null)
        // An absent or unreadable commands document still yields an empty RemoteCommands, so null
        // stays reserved for a failed build.
        return CreateNewCGameResult(updateCurrentCGameWithMatchPlayersCommandsSnapshot(matchPlayersCommandsSnapshot) ?: RemoteCommands())
    }

    fun updateCurrentCGameWithMatchSnapshot(matchSnapshot: DocumentSnapshot) {
        // Snapshots that arrive with no game, or for another match, are ignored and not stored.
        val game = currentGame() ?: return
        this.matchSnapshot = matchSnapshot
        val status = matchSnapshot.getString("status")
        // Branches are tried in order. A deleted status wins even while matching. Matching then
        // rebuilds and returns without onlineGameChanged, because the rebuild hands a new game to
        // startOnlineGame instead.
        when {
            status == "deleted" -> game.remoteMatchWasDeletedFromServer = true
            matching -> {
                buildGame()
                return
            }
            // Only a suspended snapshot that arrives before gameIsSuspended is set marks the game
            // as suspending. Once that flag is set, later suspended snapshots change nothing here.
            status == "suspended" && !game.infos.gameIsSuspended -> game.infos.gameIsSuspending = true
            // playing after a suspension clears the flag, marks the game as resuming and tells
            // GameManager, all before the general change notice below.
            status == "playing" && game.infos.gameIsSuspended -> {
                game.infos.gameIsSuspended = false
                game.infos.gameIsResumingFromSuspension = true
                GameManager.onlineGameResumedFromSuspension()
            }
        }
        GameManager.onlineGameChanged()
    }

    fun updateCurrentCGameWithMatchPlayersSnapshot(matchPlayersSnapshot: DocumentSnapshot) {
        val game = currentGame() ?: return
        this.matchPlayersSnapshot = matchPlayersSnapshot
        if (matching) {
            buildGame()
            return
        }
        // A missing players list posts the failure notification and leaves the game untouched.
        val seats = seats(matchPlayersSnapshot) ?: return failed()
        // Each player reads the seat at the remoteOnlinePlayerIndex that buildGame gave it. An
        // index past the end of the list is skipped.
        game.players.forEach { player -> seats.getOrNull(player.remoteOnlinePlayerIndex!!)?.let { assignFlags(player, it) } }
        // Any seat whose refusedResume is exactly true counts, but only while the game is
        // suspended.
        if (seats.any { it["refusedResume"] == true } && game.infos.gameIsSuspended) GameManager.onlineGameResumeRefused()
        GameManager.onlineGameChanged()
    }

    /** Returns the full command list, or null to keep the current one. */
    fun updateCurrentCGameWithMatchPlayersCommandsSnapshot(matchPlayersCommandsSnapshot: DocumentSnapshot): RemoteCommands? {
        val game = currentGame() ?: return null
        // A missing document keeps the current list without a notification, while one that cannot
        // be mapped posts the failure notification.
        val commands = try {
            matchPlayersCommandsSnapshot.toObject(RemoteCommands::class.java) ?: return null
        } catch (e: Exception) {
            // failed() returns Unit, and let turns that into the null this method returns.
            return failed().let { null }
        }
        // The filter is evaluated once, before any command runs, so only turns newer than the last
        // processed one run, in list order. For example, with 4 processed and commands 3, 5 and 6,
        // turns 5 and 6 run and a repeated 3 is never replayed.
        commands.commands.filter { it.turnIndex > GameManager.localSideLastProcessedRemoteCommandTurnUID }.forEach { command ->
            GameManager.assignLocalSideLastProcessedRemoteCommandIndex(game, command.turnIndex)
            // Each string is the Base64 form of a PCPlayerMove protobuf, the inverse of
            // convert2Firestore.
            val moves = command.moves.map { CPlayerMove.fromProtobuf(PCPlayerMove.parseFrom(Base64.getDecoder().decode(it))) }
            ExecuteReceivedMovesAction(ConvertFromFirestoreCommandsResult(moves, command.playerIndex))()
        }
        return commands
    }

    /**
     * Encodes the moves in list order as Base64 protobuf strings, the form the commands path
     * decodes.
     */
    fun convert2Firestore(
        ofPlayerWithIndex: Int,
        turnIndex: Int,
        moves: List<CPlayerMove>,
        ofRemotePlayerPlayerID: String,
        timestamp: Date
    ): RemoteCommand = RemoteCommand(ofPlayerWithIndex, turnIndex, ofRemotePlayerPlayerID, timestamp,
        moves.map { Base64.getEncoder().encodeToString(it.toProtobuf().toByteArray()) })

    /**
     * Requires a stored, non-null match ID equal to the game's, so nothing matches before
     * createNewCGame.
     */
    private fun currentGame(): CGame? = GameManager.eventualGame?.takeIf { it.remoteMatchID != null && it.remoteMatchID == remoteMatchID }

    /**
     * A missing players field gives null. The cast does not check the element types.
     */
    @Suppress("UNCHECKED_CAST")
    private fun seats(matchPlayersSnapshot: DocumentSnapshot): List<Map<String, Any?>>? = matchPlayersSnapshot.get("players") as List<Map<String, Any?>>?

    /**
     * The game of the match as the documents describe it, handed to GameManager: this device's
     * player sits south, the others follow in seat order in the order of play.
     */
    private fun buildGame(): Boolean {
        // Both snapshots must already be stored, and createNewCGame stores them before its first
        // call here.
        val match = matchSnapshot!!
        val seats = seats(matchPlayersSnapshot!!)
        // Index of this device's seat, or -1 when the player is absent or seats is null.
        val me = seats?.indexOfFirst { it["playerID"] == ModGooglePlayGames.playerID } ?: -1
        val seed = match.getString("shuffleSeed")?.toLongOrNull()
        // Without seats, without this device's seat, or without a numeric shuffleSeed, nothing is
        // built.
        if (seats == null || me < 0 || seed == null) return failed().let { false }
        // Play order starting from this device's south seat.
        val order = if (Settings.playInClockwiseOrder) listOf(south, west, north, east) else listOf(south, east, north, west)
        val positions = when (seats.size) {
            2 -> listOf(south, north)
            // Three players leave out north, so clockwise order gives south, west and east.
            3 -> order - north
            else -> order
        }
        // Seat i sits (i - me) places after this device in play order, and adding seats.size keeps
        // the index non-negative. For example, with 4 seats, me = 2 and clockwise play, seat 2
        // sits south, seat 3 west, seat 0 north and seat 1 east.
        val players = seats.mapIndexed { i, seat ->
            CPlayer(seat["playerID"] as String, seat["alias"] as String, seat["isAutoma"] != true, i == me, positions[(i - me + seats.size) % seats.size]).also {
                // Lets later players snapshots find this player's seat again by index.
                it.remoteOnlinePlayerIndex = i
                assignFlags(it, seat)
            }
        }
        val game = CGame(CGameInfos(CGameMode.online, CGameType.fromServer(match.getString("gameType") ?: "")), players)
        game.remoteMatchID = remoteMatchID
        game.onlineShuffleSeed = seed
        // allCards and pack start from one freshly built pack.
        game.allCards = CPack.buildPack().cards
        game.pack = CPack(game.allCards)
        // dealerIndex is a seat index into players and must be present in the match document.
        game.dealer = players[match.getLong("dealerIndex")!!.toInt()]
        // The status is always playing. Matching, suspended and deleted are expressed below as a
        // substatus or as flags.
        game.infos.status = CGameStatus.playing
        // Recomputed on every build, so a rebuild that sees a later status ends the rebuilding.
        matching = match.getString("status") == "matching"
        when (match.getString("status")) {
            "matching" -> game.set(CGameSubstatus.matchingPlayers)
            "suspended" -> game.infos.gameIsSuspended = true
            "deleted" -> game.remoteMatchWasDeletedFromServer = true
        }
        // Every build, rebuilds included, hands a new CGame to GameManager.
        GameManager.startOnlineGame(game)
        return true
    }

    private fun assignFlags(player: CPlayer, seat: Map<String, Any?>) {
        // Copies the four seat flags, and a missing key gives null.
        player.refusedInvite = seat["refusedInvite"] as Boolean?
        player.acceptedInvite = seat["acceptedInvite"] as Boolean?
        player.askedToSuspend = seat["askedToSuspend"] as Boolean?
        player.suspended = seat["suspended"] as Boolean?
    }

    private fun failed() {
        // The only error reporting in this object. Callers go on with null, false or an early
        // return.
        NotificationCenter.post(NotificationType.Firestore2GameModelConverter_ReceivedDataProcessingFailed)
    }
}
