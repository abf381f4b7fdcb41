/*
 * Holds the game in progress and drives it through its phases, turns and moves, for offline games
 * and online matches. Each step changes the model, stores the next step in
 * executeAtVisualRenderingCompletion and appends a snapshot to the timeline, which posts the
 * model-update notifications. The renderer then calls proceedToNextPhaseIfNecessary, which runs
 * the stored step, so phases advance only as fast as they are shown. The timeline's snapshots,
 * each tagged with a turn UID, back undo, suspension and the pass-turn checks. Online, moves from
 * the store wait in a queue until their player's turn begins, and this device's moves are pushed
 * at the end of its turns. Every start path calls destroy first, which resets all of this shared
 * state.
 */
package com.telvezo.android.cards.gameengine

import android.os.Handler
import android.os.Looper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameCompletedSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameInfos
import com.telvezo.android.cards.gameengine.gamemodel.CGameMode
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.gameengine.gamemodel.CTurn
import com.telvezo.android.cards.gameengine.gamemodel.PCGame
import com.telvezo.android.cards.gameengine.gamemodel.PCGameTimelineEntry
import com.telvezo.android.cards.gameengine.gamemodel.eventualGameObservers
import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition.east
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition.north
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition.south
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition.west
import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker
import com.telvezo.android.cards.gameengine.movesgenerators.MovesGenerator
import com.telvezo.android.cards.gameengine.movesgenerators.local.LocalAutomaMovesGenerator
import com.telvezo.android.cards.gameengine.phases.CreateDiscardPile
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.AttachCardPosition
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.onmonlinematch2manager.ONMOnlineMatch2Manager
import com.telvezo.android.cards.onmonlinematch2manager.PushLastPlayerExecutedMovesHandler
import com.telvezo.android.cards.onmonlinematch2manager.resumeSuspendedGameOnline
import com.telvezo.android.cards.onmonlinematch2manager.startGameOnline
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.firestore.ONMSOnlineMatch2FirestoreAPI
import com.telvezo.android.cards.persistence.PersistenceManager
import com.telvezo.android.cards.startupmanager.modules.ModCardsServer
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.startupmanager.modules.ModFirebase
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.startupmanager.modules.gamestats.recordGameResultForStatsAndLeaderboards
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.cardsDistributedToEachPlayerCount
import com.telvezo.android.cards.startupmanager.modules.settings.model.discardPileIsShuffledWhenRebuildingStock
import com.telvezo.android.cards.startupmanager.modules.settings.model.takingCardFromStockPassesTurnToNextPlayer
import com.telvezo.android.cards.startupmanager.modules.settings.model.useDiscardPileToRebuildEmptyStock
import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager
import com.telvezo.android.cards.utils.CurrGame
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
import com.telvezo.android.cards.utils.ologMovesExecutor
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date
import java.util.Timer
import kotlin.random.Random

/** Drives the game in progress: its phases, turns, moves, timeline and online link. */
object GameManager {

    /**
     * The game in progress, or null; the start methods and destroy set it through
     * replaceEventualGame so that its observers are told.
     */
    var eventualGame: CGame? = null

    /**
     * Throws NullPointerException when there is no game, so the phase and move methods that use it
     * must only run while a game exists.
     */
    val game: CGame
        get() = eventualGame!!

    /**
     * Set by internalExecute for every move; startNextMatchOfAScoreGame and destroy clear it.
     */
    var lastExecutedMoveType: CPlayerMoveType? = null
    var lastExecutedRemoteMoveType: CPlayerMoveType? = null
    /**
     * The batch form of execute fills this and the next field just before it schedules the delayed
     * task for the next move; destroy clears both.
     */
    var nextMoveToBeExecutedAtRenderingCompletion: CPlayerMove? = null
    var remainingMovesStillToBeProcessedAtRenderingCompletion: List<CPlayerMove>? = null
    /**
     * The single pending step: each proceed, execute or undo overwrites it, and
     * proceedToNextPhaseIfNecessary runs it once and then forgets it.
     */
    var executeAtVisualRenderingCompletion: (() -> Unit)? = null

    /**
     * Its suspended flag decides whether allMovesExecutedRestartProcessingOfRemoteQueue lets the
     * store's incoming queue run again.
     */
    val remotePlayerCommandsProcessor = RemotePlayerCommandsProcessor()

    /** Moves received from the store are being executed: the next ones wait. */
    val areThereMovesInExecutionThatDelaysEventualRemoteMovesReception: Boolean
        get() = remotePlayerCommandsProcessor.isSuspended

    /** An online score game waits for its next match to start before it takes the remote moves of that match. */
    val onlineScoreGameInProgressWithCurrentMatchNotReadyToReceiveRemoteCommands: Boolean
        get() = eventualGame?.infos?.let { it.onlineGameIsInProgress && it.type == CGameType.score && it.substatus == CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart } == true

    /** Turn UID of the last command of the store this device executed or sent. */
    var localSideLastProcessedRemoteCommandTurnUID = 0
        /**
         * Changed only by assignLocalSideLastProcessedRemoteCommandIndex, which never lowers it,
         * and reset to 0 by destroy; pushThisDeviceMovesIfNecessary skips any turn whose UID is
         * not above it.
         */
        private set
    /** Moves received from the store, by seat index, waiting for their player's turn. */
    private val receivedMoves = ArrayDeque<Pair<Int, List<CPlayerMove>>>()
    /**
     * ID of the current player whose moves must come from the store; queued moves run only for
     * this player, and the field is cleared once they start.
     */
    private var playerAwaitingReceivedMoves: String? = null

    /**
     * The property getter already has the JVM signature getEventualGame(), so the function needs
     * another JVM name to avoid a platform declaration clash; the same holds for gameFun.
     */
    @JvmName("eventualGameFun")
    fun getEventualGame(): CGame? = eventualGame

    @JvmName("gameFun")
    fun getGame(): CGame = game

    /**
     * Entries hold protobuf snapshots in the order they were taken; destroy replaces the timeline
     * with an empty one.
     */
    private var timeline = CGameTimeline()
    /**
     * Incremented before each new turn, so the UIDs of a game's turns start at 1 and keep growing;
     * a restored game continues from its snapshot's value.
     */
    private var lastTurnUID = 0
    /**
     * True from undoTo until the next proceedToNextPhaseIfNecessary.
     */
    private var undoing = false
    /**
     * Kept so that destroy, interruption and moveAllCardsToPackAndSetModelInStatusDestroying can
     * cancel an automa that is still generating moves.
     */
    private var movesGenerator: MovesGenerator? = null
    /**
     * Schedules the delayed moves of a batch; a cancelled java.util.Timer cannot schedule again,
     * which is why destroy replaces it.
     */
    private var timer = Timer()

    fun getGameTimeline(): CGameTimeline = timeline

    // Queries

    fun currentMatchPlayedTurnsCount(): Int = game.players.sumOf { it.turns.size }

    fun nonEliminatedPlayersCount(): Int = game.nonEliminatedPlayers().size

    /**
     * Throws NoSuchElementException, through player, when no player has that ID.
     */
    fun playerIDOfPlayerAfter(playerID: String): String = game.playerAfter(player(game, playerID)).playerID

    fun isUndoing(): Boolean = undoing

    /** This device's player is playing his turn and made a move he can undo. */
    fun isUndoPossible(): Boolean {
        // False with no game, when the current player is not this device's human, or when the game
        // is not in progress; true only if this turn recorded an undoable move.
        val game = eventualGame ?: return false
        if (game.eventualCurrentPlayer?.isHumanPlayerOnThisDevice != true || !game.infos.gameIsInProgress) return false
        return timeline.entries.any { it.turnUID == currentTurnUID(game) && it.isUndoableMove }
    }

    /**
     * Every meld on the table, with those to be created, must be valid; a player passing the turn
     * must have laid a card from his hand this turn, unless the stock is empty; cards that were on the
     * table when the turn began stay on the table.
     */
    fun checkPassTurnMandatoryRulesForSouthPlayer(cardsToBeDiscarded: List<CCard>, meldsToBeCreated: List<CMeld>, passingTurn: Boolean): PassTurnRulesCheckResult {
        // Each meld already on the table is checked along with those about to be created, and the
        // first invalid one fails the whole check.
        if ((game.melds + meldsToBeCreated).any { !MeldsChecker().isValidMeld(it.cards) }) {
            return PassTurnRulesCheckResult(false, localized(R.string.rules_invalidMelds))
        }
        val south = game.southPlayer
        // The south hand, as card UIDs, in the first snapshot of the current turn, which is the
        // one taken when the turn began; null when the timeline has no entry for this turn, and
        // then the next check is skipped. Any card now in the hand that was not there then came
        // back from the table.
        val handAtTurnBegin = timeline.entries.firstOrNull { it.turnUID == currentTurnUID(game) }?.game?.playersList?.first { it.playerID == south.playerID }?.hand?.toByteArray()?.toList()
        if (handAtTurnBegin != null && south.hand.cards.any { it.UID !in handAtTurnBegin }) {
            return PassTurnRulesCheckResult(false, localized(R.string.rules_tableCardsStayOnTable))
        }
        // Hand size minus the cards about to be discarded, compared with the size at the turn's
        // start: beginning with 10 cards and now holding 10 with 1 to discard gives 9 < 10, so a
        // card was laid. False when the player has no turn yet.
        val laidACard = south.turns.lastOrNull()?.let { south.hand.size - cardsToBeDiscarded.size < it.handCardsCountAtBegin } == true
        // With an empty stock a player may pass without laying a card.
        if (passingTurn && !laidACard && game.pack.cards.isNotEmpty()) {
            return PassTurnRulesCheckResult(false, localized(R.string.rules_layACardOrDraw))
        }
        return PassTurnRulesCheckResult(true)
    }

    // Game start

    fun startSingleGameOffline() {
        startGameOffline(CGameType.single)
    }

    fun startScoreGameOffline() {
        startGameOffline(CGameType.score)
    }

    /** This device's human sits south, automas in the other seats; the previous persisted game is forgotten. */
    private fun startGameOffline(type: CGameType) {
        // destroy resets every field for the new game, and persisting null drops the stored game
        // so it cannot be restored later.
        destroy()
        PersistenceManager.persist(null)
        // One player per seat named from the localized "player_<position>" string; both flags are
        // true only for the south seat.
        val players = listOf(south, east, north, west).map {
            CPlayer(it.position, localized("player_${it.position}"), it == south, it == south, it)
        }
        val game = CGame(CGameInfos(CGameMode.offline, type), players)
        // allCards keeps the whole pack, so gatherAllCardsInPack can rebuild it at every match
        // start; the stock begins as that pack, unshuffled until the shuffling phase.
        game.allCards = CPack.buildPack().cards
        game.pack = CPack(game.allCards)
        // The first turn goes to the player after this random dealer.
        game.dealer = players.random()
        // No step is stored here (destroy left it null), so rendering this first snapshot runs
        // nothing; play goes on when modelCreatedAndVisualizedProceedWithMatchingPhase is called.
        game.infos.status = CGameStatus.playing
        replaceEventualGame(game, "startGameOffline")
        updateTimeline(game)
    }

    /** The cards go back to the pack and the next dealer deals again. */
    fun startNextMatchOfAScoreGame() {
        val game = game
        // Hands, melds, discard pile and small stocks are emptied and the full pack rebuilt before
        // the new deal.
        gatherAllCardsInPack(game)
        game.players.forEach { it.turns = emptyList() }
        game.eventualCurrentPlayer = null
        // The deal passes to the next seat at every match, so the first turn moves on as well.
        game.dealer = game.playerAfter(game.dealer)
        game.infos.completedSubstatus = null
        game.isThisDevicePlayerTheTurnWinner = false
        // The new match is laid out whole, not as the last move of the previous one.
        lastExecutedMoveType = null
        proceed(game, CGameSubstatus.scoreGameStartingNextMatch, StartNextMatchAction)
    }

    internal fun startRestoredGame(snapshot: PCGame) {
        destroy()
        val game = snapshot.toCGame()
        // Read and cleared by restartedGameAfterRestoreCompletedIfNecessary once the restored
        // table has been shown.
        game.infos.isRestoring = true
        // Restored between matches, the scores tell again whether this device's player won the last one.
        game.isThisDevicePlayerTheTurnWinner = game.eventualMatchWinner()?.isHumanPlayerOnThisDevice == true
        // Continuing the saved counter keeps new turn UIDs above those recorded before the save.
        lastTurnUID = snapshot.lastTurnUID
        // The snapshot becomes the only timeline entry, tagged with the restored current turn, so
        // undoToTurnBegin and the pass-turn hand check have a starting state.
        timeline.entries += PCGameTimelineEntry.newBuilder().setGame(snapshot).setTurnUID(currentTurnUID(game)).build()
        replaceEventualGame(game, "startRestoredGame")
    }

    /**
     * Carries lastTurnUID so that startRestoredGame can continue the turn numbering.
     */
    internal fun currentGameSnapshot(): PCGame = game.toProtobuf(lastTurnUID)

    // Phases

    fun modelCreatedAndVisualizedProceedWithMatchingPhase() {
        // A suspended online game goes on once the other players resumed it.
        if (game.infos.gameIsSuspended) return
        // Online games first complete their initialization; offline games go straight to the end
        // of the common matching phase.
        proceed(game, CGameSubstatus.matchingPlayers, if (game.infos.isOnlineGame) CompleteGameInitializationCallback else CommonMatchingPhaseCompletedCallback)
    }

    fun playersMatchingCompletedProceedWithDealerAssignmentPhase() {
        proceed(game, CGameSubstatus.assigningDealer, PlayersMatchingCompletedCallback)
    }

    fun dealerAssignedProceedWithShufflingPhase() {
        // Online, the seed is onlineShuffleSeed plus the number of scores of the first player:
        // with seed 1000 after 2 scored matches, Random(1002). Devices with the same seed and
        // scores therefore get the same order at each match; offline, Random.Default is used.
        game.pack.shuffle(if (game.infos.isOnlineGame) Random(game.onlineShuffleSeed + game.players.first().scores.size) else Random.Default)
        proceed(game, CGameSubstatus.shufflingCards, DealerAssignedShufflingCallback)
    }

    fun informPlayerAboutThePresenceOfAutomatasInOnlineGameIfNecessary() {
        // The alert stays up for 3000 ms and only appears when an online seat is held by an
        // automa.
        if (game.infos.isOnlineGame && game.players.any { !it.isHuman }) ErrorAlert.show(localized(R.string.onlineGameAutomasPlayInTheEmptySeats), 3000L)
    }

    /** This flavour has no small stocks: none is made. */
    fun shuffledCompletedProceedWithSmallStocksCreationsPhase() {
        proceed(game, CGameSubstatus.creatingSmallStocks, ShuffledCompletedSmallStocksAction)
    }

    /** Card i of each hand is dealt in round i, one card a player, starting after the dealer. */
    fun smallStocksCreationCompletedProceedWithCardsDistributionPhase() {
        val game = game
        // The non-eliminated count of players, in seat order starting after the dealer, as
        // generateSequence follows playerAfter.
        val order = generateSequence(game.playerAfter(game.dealer)) { game.playerAfter(it) }.take(game.nonEliminatedPlayers().size).toList()
        // Cards are taken from the front of the pack: with 4 players and a setting of 7, the first
        // 28 cards are dealt, and card j goes to order[j % 4], so the first player gets cards 0,
        // 4, 8 … 24.
        val dealt = game.pack.cards.take(Settings.cardsDistributedToEachPlayerCount * order.size)
        order.forEachIndexed { i, player -> setHand(player, dealt.filterIndexed { j, _ -> j % order.size == i }) }
        // The undealt cards stay in the pack, in the same order, as the stock.
        game.pack = CPack(game.pack.cards.drop(dealt.size))
        proceed(game, CGameSubstatus.distributingCards, SmallStocksCreationCompletedAction)
    }

    fun distributionCompletedProceedByPlacingStock() {
        proceed(game, CGameSubstatus.creatingStock, DistributionCompletedCallback)
    }

    fun stockPlacedProceedByBuildingEventualDiscardPilePhase() {
        // CreateDiscardPile decides whether a pile is made; either way the phase is entered so the
        // renderer shows it.
        CreateDiscardPile().createDiscardPileIfNecessary(game)
        proceed(game, CGameSubstatus.creatingEventualDiscardPile, StockPlacedPassTurnAction)
    }

    fun passTurnToFirstPlayerAfterDealerPhase() {
        val first = game.playerAfter(game.dealer)
        beginTurn(game, first, PassTurnToFirstPlayerCallback(first.playerID))
    }

    /** The match ends when a player emptied his hand, or nobody could play; else the next player's turn begins. */
    fun passTurnToNextPlayer() {
        val game = game
        // Pushed before the end-of-match check, so the last turn of a match reaches the store too.
        pushThisDeviceMovesIfNecessary(game)
        if (game.eventualMatchWinner() != null || game.isMatchDrawn()) {
            changeStatusToGameCompleted(game)
            return
        }
        // Falls back to the player after the dealer when the game names no next player.
        val next = game.getEventualNextPlayer() ?: game.playerAfter(game.dealer)
        // The discard pile becomes the stock only when the stock is empty, the settings allow it
        // and the pile holds cards; the pile is then emptied and the turn begins only after the
        // rebuild has been shown.
        if (game.pack.cards.isEmpty() && Settings.useDiscardPileToRebuildEmptyStock && game.discardPile.cards.isNotEmpty()) {
            game.pack = CPack(game.discardPile.cards)
            if (Settings.discardPileIsShuffledWhenRebuildingStock) game.pack.shuffle()
            game.discardPile = CPack()
            proceed(game, CGameSubstatus.rebuildingDeckFromDiscardPile, RebuildPackFromDiscardPileCallback {
                beginTurn(game, next, PassTurnToNextPlayerCallback(next.playerID))
            })
            return
        }
        beginTurn(game, next, PassTurnToNextPlayerCallback(next.playerID))
    }

    /** Automas play through their moves generator; the human on this device through his gestures. */
    fun buildAndExecuteMovesGenerator(moverPlayerID: String) {
        val mover = player(game, moverPlayerID)
        // Online, moves come from the store when the mover's seat belongs to another device, or
        // when the first queued moves already belong to his seat index; otherwise the local side
        // plays.
        if (game.infos.isOnlineGame && (!game.isOwnedByThisDevice(mover) || receivedMoves.firstOrNull()?.first == mover.remoteOnlinePlayerIndex)) {
            // Online, the moves of the players of other devices, and those of this device's players
            // already in the store, come from the store.
            playerAwaitingReceivedMoves = moverPlayerID
            executeReceivedMovesIfTheirPlayerIsCurrent()
        } else if (!mover.isHuman) {
            // Kept so it can be cancelled; for a human on this device nothing is started, as his
            // gestures call execute.
            movesGenerator = LocalAutomaMovesGenerator().also { it.execute(moverPlayerID) }
        }
    }

    fun privateSkipThisTurnPassingControlToNextPlayer() {
        passTurnToNextPlayer()
    }

    /** Called by the renderer when it has shown a model update: runs the step stored for then. */
    fun proceedToNextPhaseIfNecessary(doNotExecuteCompletionAtVisualRenderingCompletion: Boolean) {
        // Cleared at every rendering completion, including the one that follows an undo.
        undoing = false
        // The stored step is left in place, to run at a later rendering completion.
        if (doNotExecuteCompletionAtVisualRenderingCompletion) return
        val completion = executeAtVisualRenderingCompletion ?: return
        // Cleared before it runs, so a step that stores the next one, as proceed does, keeps it.
        executeAtVisualRenderingCompletion = null
        completion()
    }

    /** Adds the game's state to the timeline and tells the renderer, the screens and the observers of it. */
    fun updateTimeline(
        game: CGame,
        cardTakenFromStock: Boolean = false,
        cardTakenFromDiscardPile: Boolean = false,
        smallStockTaken: Boolean = false,
        notSignificativeMove: Boolean = false,
        isUndoableMove: Boolean = false,
        doNotExecuteCompletion: Boolean = false
    ) {
        // The previous status and substatus come from the last snapshot, before the new one is
        // added.
        timeline.entries.lastOrNull()?.game?.let {
            game.infos.previousStatus = CGameStatus.valueOf(it.status)
            game.infos.previousSubstatus = CGameSubstatus.valueOf(it.substatus)
        }
        // Each entry is tagged with the current turn UID, which undo, suspension and the pass-turn
        // checks select on; the flags describe the move that led to this state.
        timeline.entries += PCGameTimelineEntry.newBuilder().setGame(game.toProtobuf(lastTurnUID)).setTurnUID(currentTurnUID(game))
            .setCardTakenFromStock(cardTakenFromStock).setCardTakenFromDiscardPile(cardTakenFromDiscardPile).setSmallStockTaken(smallStockTaken)
            .setNotSignificativeMove(notSignificativeMove).setIsUndoableMove(isUndoableMove).build()
        postModelUpdate(doNotExecuteCompletion)
    }

    fun moveAllCardsToPackAndSetModelInStatusDestroying(completion: () -> Unit) {
        val game = game
        // Cancelled first, so no automa move reaches the model after the cards are gathered.
        movesGenerator?.cancel()
        game.infos.status = CGameStatus.destroying
        gatherAllCardsInPack(game)
        executeAtVisualRenderingCompletion = completion
        updateTimeline(game)
    }

    /** Only games with small stocks show that one can be taken: this flavour has none. */
    fun evidenceSmallStockCanBeTakenIfPossibleAndNecessary(move: CPlayerMove) {
    }

    /** A restored game goes on, once shown, with the turn after the one it was persisted in. */
    fun restartedGameAfterRestoreCompletedIfNecessary(): Boolean {
        // Returns true only when a restored game was waiting to be shown; it then posts an update
        // without adding a snapshot, and the stored action runs at its rendering.
        val game = eventualGame ?: return false
        if (!game.infos.isRestoring) return false
        game.infos.isRestoring = false
        executeAtVisualRenderingCompletion = RestartedGameAfterRestoreCompletedAction
        postModelUpdate(false)
        return true
    }

    fun destroy() {
        // Only online games send an action: a completed game sends "complete", an interrupting one
        // "abandon", any other status none; the pinger is stopped and the match detached in every
        // online case.
        eventualGame?.takeIf { it.infos.isOnlineGame }?.let { game ->
            // A finished or interrupted match leaves the player's matches on the server; an automa
            // takes an interrupting player's seat.
            when (game.infos.status) {
                CGameStatus.completed -> "complete"
                CGameStatus.interrupting -> "abandon"
                else -> null
            }?.let { ONMOnlineMatch2Manager.executeMatchAction(it, game.remoteMatchID) }
            ONMOnlineMatch2Manager.stopPingerIfNecessary()
            ONMSOnlineMatch2FirestoreAPI.detachFromRemoteMatch("GameManager.destroy")
        }
        // The online queue state goes first, so moves still queued are never executed into the
        // next game.
        receivedMoves.clear()
        playerAwaitingReceivedMoves = null
        localSideLastProcessedRemoteCommandTurnUID = 0
        remotePlayerCommandsProcessor.setSuspended(false)
        movesGenerator?.cancel()
        movesGenerator = null
        timer.cancel()
        // A cancelled Timer cannot be reused, so a fresh one is needed for the next game.
        timer = Timer()
        executeAtVisualRenderingCompletion = null
        nextMoveToBeExecutedAtRenderingCompletion = null
        remainingMovesStillToBeProcessedAtRenderingCompletion = null
        lastExecutedMoveType = null
        undoing = false
        timeline = CGameTimeline()
        lastTurnUID = 0
        // Observers are told only when there was a game to drop.
        if (eventualGame != null) replaceEventualGame(null, "destroy")
    }

    fun updateUsefulCommonCrashlyticsKeys() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Keys about the game are set to empty strings when there is no game.
        crashlytics.setCustomKey("gameID", CurrGame.gameID())
        crashlytics.setCustomKey("matchID", eventualGame?.matchID ?: "")
        crashlytics.setCustomKey("gameMode", eventualGame?.infos?.mode?.name ?: "")
        crashlytics.setCustomKey("remoteMatchID", eventualGame?.remoteMatchID ?: "")
    }

    fun playSoundForMoveIfNecessary(game: CGame, move: CPlayerMove, playSound: Boolean) {
        // A sound plays only when the caller asks for one and the move's type is sound-enabled.
        if (playSound && move.isSoundEnabledMove()) ModSoundManager.playCardSliding()
    }

    // Moves

    /** One move of a human on this device; completion runs once it is shown. */
    fun execute(moverPlayerID: String, move: CPlayerMove, completion: () -> Unit) {
        val game = eventualGame ?: return
        // A mover who is not the current player, sorting his hand, is applied with completion
        // suppressed, and his completion runs at once rather than after rendering.
        if (game.eventualCurrentPlayer?.playerID != moverPlayerID) {
            // Out of his turn (sorting his hand): the step stored for the turn in progress stays.
            internalExecute(game, moverPlayerID, move, true)
            completion()
            return
        }
        val atRenderingCompletion = ExecuteMoveCallback(completion, move)
        // When the move ends the turn, the caller's step runs first and then
        // ExecutePassTurnCallback(); a stock draw counts only when
        // takingCardFromStockPassesTurnToNextPlayer is set.
        executeAtVisualRenderingCompletion = if (endsTurn(move, true)) { { atRenderingCompletion(); ExecutePassTurnCallback() } } else atRenderingCompletion
        internalExecute(game, moverPlayerID, move, false)
    }

    fun execute(caller: String, moverPlayerID: String, moves: List<CPlayerMove>, completion: () -> Unit) {
        ologMovesExecutor("$caller: ${moves.size} moves of $moverPlayerID")
        // The batch is split into its first move and the rest; an empty list makes the next call
        // run completion at once.
        execute(moverPlayerID, moves.firstOrNull(), moves.drop(1), completion)
    }

    /** Executes nextMove, then each of remainingMoves once the previous one is shown and a pause has passed. */
    fun execute(moverPlayerID: String, nextMove: CPlayerMove?, remainingMoves: List<CPlayerMove>?, completion: () -> Unit) {
        // Calls from other threads are posted to the main looper, so the model and the stored step
        // are only changed on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { execute(moverPlayerID, nextMove, remainingMoves, completion) }
            return
        }
        val game = eventualGame ?: return
        // Moves for a player who is no longer current, or for a game no longer in progress, are
        // dropped without calling completion.
        if (game.eventualCurrentPlayer?.playerID != moverPlayerID || !game.infos.gameIsInProgress) return
        // A null move ends the batch: completion runs now.
        val move = nextMove ?: return completion()
        val rest = remainingMoves.orEmpty()
        executeAtVisualRenderingCompletion = when {
            // With 3 moves, the first runs now; once it is shown, the second is stored as next and
            // the third as remaining, and the task fires after the renderer's delay, or 0 ms
            // without a renderer.
            rest.isNotEmpty() -> { {
                nextMoveToBeExecutedAtRenderingCompletion = rest.first()
                remainingMovesStillToBeProcessedAtRenderingCompletion = rest.drop(1)
                timer.schedule(ExecuteScheduledTask(moverPlayerID, completion), GameCardsRenderer.eventualGameCardsRenderer?.delayBeforeExecutingNextMove() ?: 0L)
            } }
            // Only the batch's last move is checked for ending the turn.
            endsTurn(move, true) -> { { ExecuteGestureCompletionCallback(completion)(); ExecutePassTurnCallback() } }
            else -> ExecuteGestureCompletionCallback(completion)
        }
        internalExecute(game, moverPlayerID, move, false)
    }

    /** Goes back to the state before the last move of this turn that can be undone. */
    fun undoToPreviousMove() {
        val game = eventualGame ?: return
        // -1 when no undoable move was recorded in this turn; the state restored is the entry just
        // before the last undoable one.
        val last = timeline.entries.indexOfLast { it.turnUID == currentTurnUID(game) && it.isUndoableMove }
        // Index 0 has no entry before it, so it needs at least one earlier snapshot; entries 5, 6,
        // 7 with 7 the last undoable restore 6 and drop 7.
        if (last > 0) undoTo(game, last - 1, UndoToPreviousMoveNoOpCallback)
    }

    /** Goes back to the state at the beginning of this turn. */
    fun undoToTurnBegin() {
        val game = eventualGame ?: return
        // The first entry of the turn is the one taken when beginTurn entered it, before any move.
        val first = timeline.entries.indexOfFirst { it.turnUID == currentTurnUID(game) }
        if (first >= 0) undoTo(game, first, UndoToTurnBeginNoOpCallback)
    }

    // Suspension and interruption

    /** Persists the game as it was when the turn in progress began, or as it is between matches, then clears the table. */
    fun suspendGame(completion: () -> Unit) {
        val game = game
        val turnUID = currentTurnUID(game)
        // Between matches the current state is saved; with no current player nothing is; otherwise
        // the last snapshot of an earlier turn, and null when no entry belongs to an earlier turn.
        PersistenceManager.persist(if (game.infos.substatus == CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart) currentGameSnapshot()
            else if (game.eventualCurrentPlayer == null) null else timeline.entries.lastOrNull { it.turnUID != turnUID }?.game)
        SuspendGameAction(completion)()
    }

    /** Stops the game: one in progress is persisted as interrupted, so it is not restored, and its result recorded. */
    fun interruptEventualGame(gameInProgress: Boolean, recordResult: Boolean = true, completion: () -> Unit = InterruptEventualGameNoOpCallback) {
        // With no game the completion runs at once.
        val game = eventualGame ?: return completion()
        movesGenerator?.cancel()
        game.infos.status = CGameStatus.interrupting
        // Only a game in progress is persisted and, when recordResult is set, recorded for stats.
        if (gameInProgress) {
            PersistenceManager.persistCurrentGame()
            if (recordResult) recordGameResult(game)
        }
        // Cards return to the pack so the renderer can show the table being cleared.
        gatherAllCardsInPack(game)
        executeAtVisualRenderingCompletion = InterruptEventualGameRenderingNoOpCallback
        updateTimeline(game)
        // Runs right away, without waiting for the rendering; the stored step does nothing.
        completion()
    }

    // Internals

    private fun player(game: CGame, playerID: String): CPlayer = game.players.first { it.playerID == playerID }

    /**
     * 0 when there is no current player or he has no turn; real turn UIDs start at 1.
     */
    private fun currentTurnUID(game: CGame): Int = game.eventualCurrentPlayer?.turns?.lastOrNull()?.UID ?: 0

    private fun replaceEventualGame(game: CGame?, caller: String) {
        eventualGame = game
        notifyEventualGameObservers(caller)
    }

    private fun notifyEventualGameObservers(caller: String) {
        // Posted to the main thread; the observer list is copied so observers that register or
        // leave during the callback do not disturb the loop.
        Handler(Looper.getMainLooper()).post { eventualGameObservers.toList().forEach { it.eventualGameDidChange(caller) } }
    }

    private fun postModelUpdate(doNotExecuteCompletion: Boolean) {
        NotificationCenter.post(NotificationType.ONMDGameManagerGameModelUpdated)
        NotificationCenter.post(
            if (doNotExecuteCompletion) NotificationType.ONMDGameManagerGameModelUpdatedForGameCardsRendererDoNotExecuteCompletionAtVisualRenderingCompletion
            else NotificationType.ONMDGameManagerGameModelUpdatedForGameCardsRendererExecuteCompletionAtVisualRenderingCompletion
        )
        notifyEventualGameObservers("updateTimeline")
    }

    /** Enters a phase: the renderer shows it, then next runs. */
    private fun proceed(game: CGame, substatus: CGameSubstatus, next: () -> Unit) {
        // The substatus is set before the snapshot, so the entry records the phase being entered.
        game.set(substatus)
        // Stored before updateTimeline posts the update, so it is in place when the rendering
        // completes.
        executeAtVisualRenderingCompletion = next
        updateTimeline(game)
    }

    private fun beginTurn(game: CGame, player: CPlayer, next: () -> Unit) {
        game.eventualCurrentPlayer = player
        // The turn takes the next UID and the hand size at its start, which
        // checkPassTurnMandatoryRulesForSouthPlayer compares against; the snapshot taken by
        // proceed becomes the turn's first entry.
        player.turns = player.turns + CTurn(++lastTurnUID, player.hand.size)
        proceed(game, CGameSubstatus.playerTurnInProgress, next)
    }

    /** A move passing the turn ends it, and so does drawing from the stock where the settings say so, unless moves follow. */
    private fun endsTurn(move: CPlayerMove, lastOfItsBatch: Boolean): Boolean = move.type == CPlayerMoveType.passTurnToNextPlayer ||
        lastOfItsBatch && move.type == CPlayerMoveType.takeCardFromStock && Settings.takingCardFromStockPassesTurnToNextPlayer

    private fun internalExecute(game: CGame, moverPlayerID: String, move: CPlayerMove, doNotExecuteCompletion: Boolean) {
        val mover = player(game, moverPlayerID)
        // The other-player move type stays null for moves of this device's human.
        lastExecutedMoveType = move.type
        game.lastOtherPlayerExecutedMoveType = if (mover.isHumanPlayerOnThisDevice) null else move.type
        applyToModel(game, mover, move)
        // Only the current player's significant moves are kept; they are what
        // pushThisDeviceMovesIfNecessary sends to the store.
        if (move.isSignificativeMove() && mover === game.eventualCurrentPlayer) game.getCurrentPlayerTurn().significativeMoves += move
        // Invoked with the game after the model has changed.
        InternalExecuteJokerCallback(move, this, true, doNotExecuteCompletion)(game)
    }

    /** Changes the model as the move's type says; types of games with a discard pile, small stocks or jokers change nothing here. */
    private fun applyToModel(game: CGame, mover: CPlayer, move: CPlayerMove) {
        // Cards are looked up by UID; unknown UIDs give fewer cards.
        fun cards(uids: List<Byte>?) = game.cardsWithUUIDs(uids.orEmpty())
        // Throws when the UID is null or matches no card.
        fun card(uid: Byte?) = cards(listOfNotNull(uid)).first()
        // Falls back to the mover when the ID is null or matches no player.
        fun handOf(playerID: String?) = game.players.firstOrNull { it.playerID == playerID } ?: mover
        // Throws when the UID is null or no meld holds that card.
        fun meldWith(uid: Byte?) = game.eventualMeldContaining(uid!!)!!
        // The index is clamped: with 5 melds, 9 puts the meld at the end, -1 at the start, and
        // null at the end.
        fun addMeld(meld: CMeld, index: Int? = null) {
            game.melds = game.melds.toMutableList().apply { add((index ?: size).coerceIn(0, size), meld) }
        }
        when (move.type) {
            CPlayerMoveType.takeCardFromStock -> {
                // With no UIDs given the first card of the stock is taken; an empty stock gives
                // nothing.
                val taken = cards(move.takeCardFromStock_takenCardsUIDS).ifEmpty { game.pack.cards.take(1) }
                take(game, taken)
                // The cards go before the given index, or after it when the flag is false: index 3
                // becomes 4; the result is clamped to the hand's size, and no index means the end.
                val index = move.takeCardFromStock_insertInHandAtIndex?.let { if (move.takeCardFromStock_insertBeforeElseAfterInsertInHandAtIndex == false) it + 1 else it }
                setHand(mover, mover.hand.cards.toMutableList().apply { addAll((index ?: size).coerceIn(0, size), taken) })
            }
            // By color then value, or by value then color below.
            CPlayerMoveType.sortSouthHandByColor -> setHand(mover, mover.hand.cards.sortedWith(compareBy({ it.color }, { it.value })))
            CPlayerMoveType.sortSouthHandByValue -> setHand(mover, mover.hand.cards.sortedWith(compareBy({ it.value }, { it.color })))
            // Three move types share moveToHand, each with its own fields.
            CPlayerMoveType.moveCardInHand -> moveToHand(game, handOf(move.moveCardInHand_playerID), cards(move.moveCardInHand_cardsToBeMoved),
                move.moveCardInHand_destinationCard, move.moveCardInHand_moveToLeftElseToRight)
            CPlayerMoveType.moveCardInRemotePlayerHand -> moveToHand(game, handOf(move.moveCardInRemotePlayerHand_playerID), cards(move.moveCardInRemotePlayerHand_cardsToBeMoved),
                move.moveCardInRemotePlayerHand_destinationCard, move.moveCardInRemotePlayerHand_moveToLeftElseToRight)
            CPlayerMoveType.moveCardToHand -> moveToHand(game, handOf(move.moveCardToHand_playerID), cards(move.moveCardToHand_cardsToBeMoved),
                move.moveCardToHand_destinationCard, move.moveCardToHand_moveToLeftElseToRight)
            CPlayerMoveType.createNewMeld -> {
                val meldCards = cards(move.createNewMeld_newMeldCardsUIDS)
                take(game, meldCards)
                // The cards are arranged by MeldsChecker when it can, otherwise kept as given.
                addMeld(CMeld(MeldsChecker().arranged(meldCards) ?: meldCards), move.createNewMeld_meldDestinationIndex)
            }
            CPlayerMoveType.attachCardToMeld -> {
                val attached = cards(move.attachCardToMeld_cardToBeAttacchedUIDs)
                take(game, attached)
                val meld = meldWith(move.attachCardToMeld_toMeldContainingCardUID)
                // At the head the cards go before the meld's cards, otherwise after them.
                meld.cards = if (move.attachCardToMeld_atPosition == AttachCardPosition.head) attached + meld.cards else meld.cards + attached
            }
            CPlayerMoveType.attachCardReorderingMeld -> {
                val attached = cards(move.attachCardReorderingMeld_cardToBeAttacchedUIDs)
                take(game, attached)
                val meld = meldWith(move.attachCardReorderingMeld_toMeldContainingCardUID)
                // The whole meld is rearranged; when MeldsChecker cannot arrange it the cards are
                // simply appended.
                meld.cards = MeldsChecker().arranged(meld.cards + attached) ?: (meld.cards + attached)
            }
            CPlayerMoveType.moveCardInMeld -> {
                val moved = card(move.moveCardInMeld_cardToBeMoved)
                // Taken before the destination is looked up, so the index is counted without the
                // moved card; a meld left empty is dropped.
                take(game, listOf(moved))
                val destination = card(move.moveCardInMeld_destinationCard)
                val meld = meldWith(destination.UID)
                // After the destination unless the flag is false: moving 6 after 5 in [4, 5, 7]
                // gives index 2 and [4, 5, 6, 7].
                val index = meld.cards.indexOf(destination) + if (move.moveCardInMeld_movePreferablyAfterElseBeforeDestinationCard == false) 0 else 1
                meld.cards = meld.cards.toMutableList().apply { add(index, moved) }
            }
            CPlayerMoveType.moveMeld -> {
                val meld = game.melds.first { it.uuid == move.moveMeld_meldToBeMoved }
                // The meld is removed before it is inserted again, so the clamp works on the
                // shorter list.
                game.melds = game.melds - meld
                addMeld(meld, move.moveMeld_destinationIndex)
            }
            CPlayerMoveType.freeCardFromMeld -> {
                val freed = card(move.freeCardFromMeld_cardUID)
                take(game, listOf(freed))
                // The freed card becomes a one-card meld at the end.
                addMeld(CMeld(listOf(freed)))
            }
            CPlayerMoveType.splitMeldFreeingCard -> {
                // The cards after the freed one make a meld of their own, and so does the freed card.
                val freed = card(move.splitMeldFreeingCard_freedCardUID)
                val meld = meldWith(freed.UID)
                // In [3, 4, 5, 6, 7] freeing 5 leaves [3, 4], adds [6, 7] after it and [5] at the
                // end.
                val after = meld.cards.drop(meld.cards.indexOf(freed) + 1)
                take(game, after + freed)
                // When the freed card is first, the meld empties and take drops it, so indexOf
                // gives -1 and the new meld goes to index 0.
                if (after.isNotEmpty()) addMeld(CMeld(after), game.melds.indexOf(meld) + 1)
                addMeld(CMeld(listOf(freed)))
            }
            CPlayerMoveType.splitMeldInsertingCard -> {
                // The meld is split after the source card; the inserted cards begin the second part.
                val inserted = cards(move.splitMeldInsertingCard_insertedCardUIDs)
                take(game, inserted)
                val source = card(move.splitMeldInsertingCard_sourceMeldContainingCardUID)
                val meld = meldWith(source.UID)
                val after = meld.cards.drop(meld.cards.indexOf(source) + 1)
                // The meld keeps the cards up to and including the source card.
                meld.cards = meld.cards - after.toSet()
                // In [3, 4, 5, 6] with source 4 and inserted x, the meld becomes [3, 4] and [x, 5,
                // 6] follows it.
                addMeld(CMeld(inserted + after), game.melds.indexOf(meld) + 1)
            }
            CPlayerMoveType.focusScrollViewOnMeld -> {
                // Only the focus changes; no card moves.
                game.focusOnMeldContainingCardUID = move.focusScrollViewOnMeld_meldContainingCardUID
                game.focusScrollViewOnMeld_meldAtIndex = move.focusScrollViewOnMeld_meldAtIndex
            }
            else -> {}
        }
    }

    /** Takes cards out of wherever they lie; a meld left empty goes. */
    private fun take(game: CGame, cards: List<CCard>) {
        // Cards not found in a place leave it unchanged.
        game.pack = CPack(game.pack.cards - cards.toSet())
        game.discardPile = CPack(game.discardPile.cards - cards.toSet())
        // Only hands holding a taken card are reset, so other hands keep their update time.
        game.players.filter { p -> p.hand.cards.any { it in cards } }.forEach { setHand(it, it.hand.cards - cards.toSet()) }
        game.melds.forEach { meld -> meld.cards = meld.cards - cards.toSet() }
        // Melds emptied by the removal are dropped.
        game.melds = game.melds.filter { it.cards.isNotEmpty() }
    }

    /** Puts cards in player's hand beside destination, on its left or right, or at the end. */
    private fun moveToHand(game: CGame, player: CPlayer, cards: List<CCard>, destination: Byte?, toLeftElseToRight: Boolean?) {
        take(game, cards)
        val hand = player.hand.cards.toMutableList()
        // -1 when destination is null or no longer in the hand, for example when it was among the
        // moved cards.
        val at = hand.indexOfFirst { it.UID == destination }
        // Not found goes to the end; left goes at the destination's index; right or a null flag
        // goes just after it.
        hand.addAll(if (at < 0) hand.size else if (toLeftElseToRight == true) at else at + 1, cards)
        setHand(player, hand)
    }

    private fun setHand(player: CPlayer, cards: List<CCard>) {
        player.hand = CPack(cards)
        // Stamped on every change of a hand.
        player.handUpdateTime = Date()
    }

    private fun gatherAllCardsInPack(game: CGame) {
        // Each hand is reset through setHand, so every hand gets a new update time.
        game.players.forEach { setHand(it, emptyList()) }
        game.melds = emptyList()
        game.discardPile = CPack()
        game.smallStocks = emptyList()
        // The full pack is back in allCards order.
        game.pack = CPack(game.allCards)
    }

    private fun undoTo(game: CGame, index: Int, atRenderingCompletion: () -> Unit) {
        undoing = true
        // Later entries are dropped, so an undone move cannot be redone.
        timeline.entries.subList(index + 1, timeline.entries.size).clear()
        // The snapshot is written into the existing game object.
        timeline.entries[index].game.restoreInto(game)
        executeAtVisualRenderingCompletion = atRenderingCompletion
        // No entry is added, so the restored entry stays last in the timeline.
        postModelUpdate(false)
    }

    /** The end of a match: its winner and scores; the end of the game when it was its last match. */
    private fun changeStatusToGameCompleted(game: CGame, completion: (Boolean) -> Unit = ChangeStatusToGameCompletedCallback) {
        val winner = game.eventualMatchWinner()
        val scoreGame = game.infos.type == CGameType.score
        // Only a score game scores the match before deciding whether the game is over.
        if (scoreGame) game.recordMatchScores()
        val gameCompleted = !scoreGame || game.isScoreGameCompleted()
        // A finished score game is drawn when opponents tie on victory points; otherwise a match
        // with no winner is drawn, as in a single game nobody won.
        val drawn = if (scoreGame && gameCompleted) game.isDrewBecauseAllOpponentsHaveTheSameVictoryPoints() else winner == null
        game.infos.completedSubstatus = if (drawn) CGameCompletedSubstatus.completedWithDrew else null
        game.isThisDevicePlayerTheTurnWinner = winner != null && winner === game.thisDevicePlayer
        // Only when the game is over and not drawn.
        game.isThisDevicePlayerTheGameWinner = gameCompleted && !drawn && game.thisDevicePlayer in game.gameWinners()
        // A score game not yet over waits for its next match and is neither persisted nor
        // recorded.
        if (gameCompleted) {
            game.infos.status = CGameStatus.completed
            game.set(if (scoreGame) CGameSubstatus.scoreGameCompletedShowingWinnerAndFinalScores else CGameSubstatus.singleGameCompletedShowingWinner)
        } else {
            game.set(CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart)
        }
        executeAtVisualRenderingCompletion = ChangeStatusToGameCompletedRenderingNoOpCallback
        updateTimeline(game)
        // Persisted and recorded only when the whole game is over.
        if (gameCompleted) {
            PersistenceManager.persistCurrentGame()
            recordGameResult(game)
        }
        // Called with false.
        completion(false)
    }

    private fun recordGameResult(game: CGame) {
        // Runs on the IO dispatcher without waiting for the result.
        CoroutineScope(Dispatchers.IO).launch { recordGameResultForStatsAndLeaderboards(game) }
    }

    // Online

    fun executeMovesWhenPlayerIsCurrentOtherwiseWait(moves: List<CPlayerMove>, playerIndex: Int) {
        // Queued in the order received, as seat index and moves.
        receivedMoves.addLast(playerIndex to moves)
        executeReceivedMovesIfTheirPlayerIsCurrent()
    }

    /** The first moves received are executed once their player's turn began, then the store's queue goes on. */
    private fun executeReceivedMovesIfTheirPlayerIsCurrent() {
        val game = eventualGame ?: return
        // With nothing queued, the store's queue may run again.
        val (playerIndex, moves) = receivedMoves.firstOrNull() ?: return allMovesExecutedRestartProcessingOfRemoteQueue()
        // Before any turn began (a suspended game begins none until resumed) the moves wait without holding the store's queue.
        if (game.eventualCurrentPlayer == null) remotePlayerCommandsProcessor.setSuspended(false)
        // The moves run only when the current player sits at their seat index and is the player
        // awaiting them; otherwise they stay queued.
        val mover = game.eventualCurrentPlayer?.takeIf { it.remoteOnlinePlayerIndex == playerIndex && it.playerID == playerAwaitingReceivedMoves }
            ?: return allMovesExecutedRestartProcessingOfRemoteQueue()
        // Removed before they run, so a nested call does not run them twice.
        receivedMoves.removeFirst()
        playerAwaitingReceivedMoves = null
        execute("executeReceivedMoves", mover.playerID, moves) {
            // The processor stays suspended while further moves are queued, which keeps the
            // store's queue held.
            remotePlayerCommandsProcessor.setSuspended(receivedMoves.isNotEmpty())
            allMovesExecutedRestartProcessingOfRemoteQueue()
        }
    }

    fun allMovesExecutedRestartProcessingOfRemoteQueue() {
        // The store's incoming queue resumes only when the processor is not suspended.
        if (!remotePlayerCommandsProcessor.isSuspended) ONMSOnlineMatch2FirestoreAPI.incomingFirestoreMessagesProcessorQueue.suspended = false
    }

    fun assignLocalSideLastProcessedRemoteCommandIndex(game: CGame, playerIndex: Int) {
        // Ignored for any game but the current one, and kept only when larger than the value
        // already stored.
        if (game === eventualGame) localSideLastProcessedRemoteCommandTurnUID = maxOf(localSideLastProcessedRemoteCommandTurnUID, playerIndex)
    }

    /** At the end of a turn this device played, its moves go to the store. */
    private fun pushThisDeviceMovesIfNecessary(game: CGame) {
        val mover = game.eventualCurrentPlayer ?: return
        val turn = mover.turns.lastOrNull() ?: return
        // Offline turns, and turns whose UID is not above the last processed one, are not pushed.
        if (!game.infos.isOnlineGame || turn.UID <= localSideLastProcessedRemoteCommandTurnUID) return
        // A copy of the turn's significant moves is sent with the turn UID; the handler gets the
        // turn.
        ONMSOnlineMatch2FirestoreAPI.pushLastPlayerExecutedMovesToRemotePlayers(mover, turn.significativeMoves.toList(), turn.UID,
            PushLastPlayerExecutedMovesHandler(PushLastPlayerIndexCallback(game), turn))
    }

    /** The game built from the match's documents; the match stays attached. */
    internal fun startOnlineGame(game: CGame) {
        // Cleared before destroy, so destroy sends no match action and does not detach from the
        // match.
        eventualGame = null
        destroy()
        replaceEventualGame(game, "startOnlineGame")
        // The first snapshot is posted with no stored step.
        updateTimeline(game)
    }

    /** The documents changed the online game: its observers are told. */
    internal fun onlineGameChanged() {
        notifyEventualGameObservers("onlineGameChanged")
    }

    internal fun onlineGameResumedFromSuspension() {
        // Acts only when the game is still building its model, so the matching phase is entered
        // only once.
        if (game.infos.substatus == CGameSubstatus.buildingModel) modelCreatedAndVisualizedProceedWithMatchingPhase()
    }

    internal fun onlineGameResumeRefused() {
        ResumeCancelledAction()
    }

    fun startGameOnline(gameType: CGameType, playersCount: Int, invitingPlayersIDS: List<String>, success: () -> Unit, failure: () -> Unit) {
        // Posts failure to the main thread and returns Unit, to fit the service's () -> Unit
        // failure.
        val onFailure = { Handler(Looper.getMainLooper()).post(StartGameOnlineFailureAction(failure)); Unit }
        // Any exception thrown while starting is routed to the same failure path.
        CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> onFailure() }).launch {
            ModCardsServer.onlineMatch2Service.startGameOnline(invitingPlayersIDS, ModGooglePlayGames.playerID, gameType.gameType, ModFirebase.identifierForVendor,
                playersCount, StartGameOnlineSuccessAction(success), onFailure, ModConstants.runningPlayingOnlineGamesWithAnAutomaRepresentingAFakeHuman, ModGooglePlayGames.playerAlias)
        }
    }

    fun acceptInvitationToPlayGameOnline(remoteMatchID: String, success: () -> Unit, failure: () -> Unit) {
        // Accepts first; on success it attaches to the match; a failure of either calls failure.
        ONMOnlineMatch2Manager.executeMatchAction("accept", remoteMatchID, { ONMOnlineMatch2Manager.wrappedAttachToRemoteMatch(remoteMatchID, success, failure) }, failure)
    }

    fun refuseInvitationToPlayGameOnline(remoteMatchID: String) {
        ONMOnlineMatch2Manager.executeMatchAction("refuse", remoteMatchID)
    }

    fun attachToExistingOnlineGame(remoteMatchID: String, success: () -> Unit, failure: () -> Unit) {
        ONMOnlineMatch2Manager.wrappedAttachToRemoteMatch(remoteMatchID, success, failure)
    }

    /** This player leaves the match for good: an automa takes his seat. */
    fun detachFromAndAbandonOnlineGame(remoteMatchID: String, completion: () -> Unit) {
        // The local game is destroyed only when it is this match.
        if (eventualGame?.remoteMatchID == remoteMatchID) destroy()
        // The completion runs on success and on failure alike.
        ONMOnlineMatch2Manager.executeMatchAction("abandon", remoteMatchID, completion, completion)
    }

    /** This player leaves the match while it is matching players; deleteMatch ends it for all. */
    fun cancelMatchmaking(deleteMatch: Boolean, remoteMatchID: String? = eventualGame?.remoteMatchID) {
        // Defaults to the current game's remote match.
        ONMOnlineMatch2Manager.executeMatchAction(if (deleteMatch) "delete" else "cancel", remoteMatchID)
    }

    fun refreshMatchingGameOnlineStartTime() {
        ONMOnlineMatch2Manager.executeMatchAction("refreshmatchingtime", eventualGame?.remoteMatchID)
    }

    fun fillOnlineGameUnmatchedPlayersWithAutomas(remoteMatchID: String, success: () -> Unit, failure: () -> Unit) {
        ONMOnlineMatch2Manager.executeMatchAction("fillwithautomas", remoteMatchID, success, failure)
    }

    /**
     * Here and in the next three actions the completion runs on success and on failure alike.
     */
    fun proposeOnlineGameSuspension(completion: () -> Unit) {
        ONMOnlineMatch2Manager.executeMatchAction("proposesuspension", eventualGame?.remoteMatchID, completion, completion)
    }

    fun acceptOnlineGameSuspension(completion: () -> Unit) {
        ONMOnlineMatch2Manager.executeMatchAction("acceptsuspension", eventualGame?.remoteMatchID, completion, completion)
    }

    fun refuseOnlineGameSuspension(completion: () -> Unit) {
        ONMOnlineMatch2Manager.executeMatchAction("refusesuspension", eventualGame?.remoteMatchID, completion, completion)
    }

    fun askOnlineOpponentsToResumeSuspendedGame(completion: () -> Unit) {
        ONMOnlineMatch2Manager.executeMatchAction("askresume", eventualGame?.remoteMatchID, completion, completion)
    }

    fun resumeSuspendedGameOnline(remoteMatchID: String, success: () -> Unit, failure: () -> Unit) {
        // Both the exception handler and the service's failure path post failure to the main
        // thread; success is passed as given.
        CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, _ -> Handler(Looper.getMainLooper()).post(failure) }).launch {
            ModCardsServer.onlineMatch2Service.resumeSuspendedGameOnline(ModGooglePlayGames.playerID, remoteMatchID, ModFirebase.identifierForVendor,
                { Handler(Looper.getMainLooper()).post(failure) }, success)
        }
    }

    /**
     * By default the completion is RefuseToResumeSuspensionCallback, run on success and on failure
     * alike.
     */
    fun refuseToResumeSuspensionOfGameOnline(remoteMatchID: String, completion: () -> Unit = RefuseToResumeSuspensionCallback) {
        ONMOnlineMatch2Manager.executeMatchAction("refuseresume", remoteMatchID, completion, completion)
    }
}
