package com.telvezo.android.cards.gameengine

import com.telvezo.android.cards.R
import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker
import com.telvezo.android.cards.utils.localized

/** Drives the game in progress: its phases, turns, moves, timeline and online link. */
object GameManager {

    var eventualGame: CGame? = null

    val game: CGame
        get() = eventualGame!!

    var lastExecutedMoveType: CPlayerMoveType? = null
    var lastExecutedRemoteMoveType: CPlayerMoveType? = null
    var nextMoveToBeExecutedAtRenderingCompletion: CPlayerMove? = null
    var remainingMovesStillToBeProcessedAtRenderingCompletion: List<CPlayerMove>? = null
    var executeAtVisualRenderingCompletion: (() -> Unit)? = null

    val remotePlayerCommandsProcessor = RemotePlayerCommandsProcessor()

    val areThereMovesInExecutionThatDelaysEventualRemoteMovesReception: Boolean
        get() = TODO("online")

    val onlineScoreGameInProgressWithCurrentMatchNotReadyToReceiveRemoteCommands: Boolean
        get() = TODO("online")

    @JvmName("eventualGameFun")
    fun getEventualGame(): CGame? = eventualGame

    @JvmName("gameFun")
    fun getGame(): CGame = game

    fun getGameTimeline(): CGameTimeline = TODO("flow")

    // Queries

    fun currentMatchPlayedTurnsCount(): Int = TODO("flow")

    fun nonEliminatedPlayersCount(): Int = game.nonEliminatedPlayers().size

    fun playerIDOfPlayerAfter(playerID: String): String = TODO("flow")

    fun isUndoing(): Boolean = TODO("flow")

    fun isUndoPossible(): Boolean = TODO("flow")

    /**
     * Every meld on the table, with those to be created, must be valid; a player passing the turn
     * must have laid a card from his hand this turn, unless the stock is empty.
     */
    fun checkPassTurnMandatoryRulesForSouthPlayer(cardsToBeDiscarded: List<CCard>, meldsToBeCreated: List<CMeld>, passingTurn: Boolean): PassTurnRulesCheckResult {
        if ((game.melds + meldsToBeCreated).any { !MeldsChecker().isValidMeld(it.cards) }) {
            return PassTurnRulesCheckResult(false, localized(R.string.rules_invalidMelds))
        }
        val south = game.southPlayer
        val laidACard = south.turns.lastOrNull()?.let { south.hand.size - cardsToBeDiscarded.size < it.handCardsCountAtBegin } == true
        if (passingTurn && !laidACard && game.pack.cards.isNotEmpty()) {
            return PassTurnRulesCheckResult(false, localized(R.string.rules_layACardOrDraw))
        }
        return PassTurnRulesCheckResult(true)
    }

    // Game start

    fun startSingleGameOffline() {
        TODO("flow")
    }

    fun startScoreGameOffline() {
        TODO("flow")
    }

    fun startNextMatchOfAScoreGame() {
        TODO("flow")
    }

    // Phases

    fun modelCreatedAndVisualizedProceedWithMatchingPhase() {
        TODO("flow")
    }

    fun playersMatchingCompletedProceedWithDealerAssignmentPhase() {
        TODO("flow")
    }

    fun dealerAssignedProceedWithShufflingPhase() {
        TODO("flow")
    }

    fun informPlayerAboutThePresenceOfAutomatasInOnlineGameIfNecessary() {
        TODO("online")
    }

    fun shuffledCompletedProceedWithSmallStocksCreationsPhase() {
        TODO("flow")
    }

    fun smallStocksCreationCompletedProceedWithCardsDistributionPhase() {
        TODO("flow")
    }

    fun distributionCompletedProceedByPlacingStock() {
        TODO("flow")
    }

    fun stockPlacedProceedByBuildingEventualDiscardPilePhase() {
        TODO("flow")
    }

    fun passTurnToFirstPlayerAfterDealerPhase() {
        TODO("flow")
    }

    fun passTurnToNextPlayer() {
        TODO("flow")
    }

    fun buildAndExecuteMovesGenerator(moverPlayerID: String) {
        TODO("flow")
    }

    fun privateSkipThisTurnPassingControlToNextPlayer() {
        TODO("online")
    }

    fun proceedToNextPhaseIfNecessary(doNotExecuteCompletionAtVisualRenderingCompletion: Boolean) {
        TODO("flow")
    }

    fun updateTimeline(
        game: CGame,
        cardTakenFromStock: Boolean = false,
        cardTakenFromDiscardPile: Boolean = false,
        smallStockTaken: Boolean = false,
        notSignificativeMove: Boolean = false,
        isUndoableMove: Boolean = false,
        doNotExecuteCompletion: Boolean = false
    ) {
        TODO("flow")
    }

    fun moveAllCardsToPackAndSetModelInStatusDestroying(completion: () -> Unit) {
        TODO("flow")
    }

    fun evidenceSmallStockCanBeTakenIfPossibleAndNecessary(move: CPlayerMove) {
        TODO("flow")
    }

    fun restartedGameAfterRestoreCompletedIfNecessary(): Boolean = TODO("flow")

    fun destroy() {
        TODO("flow")
    }

    fun updateUsefulCommonCrashlyticsKeys() {
        TODO("flow")
    }

    fun playSoundForMoveIfNecessary(game: CGame, move: CPlayerMove, playSound: Boolean) {
        TODO("flow")
    }

    // Moves

    fun execute(moverPlayerID: String, move: CPlayerMove, completion: () -> Unit) {
        TODO("flow")
    }

    fun execute(caller: String, moverPlayerID: String, moves: List<CPlayerMove>, completion: () -> Unit) {
        TODO("flow")
    }

    fun execute(moverPlayerID: String, nextMove: CPlayerMove?, remainingMoves: List<CPlayerMove>?, completion: () -> Unit) {
        TODO("flow")
    }

    fun undoToPreviousMove() {
        TODO("flow")
    }

    fun undoToTurnBegin() {
        TODO("flow")
    }

    // Suspension and interruption

    fun suspendGame(completion: () -> Unit) {
        TODO("flow")
    }

    fun interruptEventualGame(gameInProgress: Boolean, recordResult: Boolean = true, completion: () -> Unit = InterruptEventualGameNoOpCallback) {
        TODO("flow")
    }

    // Online

    fun executeMovesWhenPlayerIsCurrentOtherwhiseWait(moves: List<CPlayerMove>, playerIndex: Int) {
        TODO("online")
    }

    fun allMovesExecutedRestartProcessingOfRemoteQueue() {
        TODO("online")
    }

    fun assignLocalSideLastProcessedRemoteCommandIndex(game: CGame, playerIndex: Int) {
        TODO("online")
    }

    fun startGameOnline(gameType: CGameType, playersCount: Int, invitingPlayersIDS: List<String>, success: () -> Unit, failure: () -> Unit) {
        TODO("online")
    }

    fun acceptInvitationToPlayGameOnline(remoteMatchID: String, success: () -> Unit, failure: () -> Unit) {
        TODO("online")
    }

    fun refuseInvitationToPlayGameOnline(remoteMatchID: String) {
        TODO("online")
    }

    fun attachToExistingOnlineGame(remoteMatchID: String, success: () -> Unit, failure: () -> Unit) {
        TODO("online")
    }

    fun detachFromAndAbandonOnlineGame(remoteMatchID: String, completion: () -> Unit) {
        TODO("online")
    }

    fun cancelMatchmaking(deleteMatch: Boolean, remoteMatchID: String? = eventualGame?.remoteMatchID) {
        TODO("online")
    }

    fun refreshMatchingGameOnlineStartTime() {
        TODO("online")
    }

    fun fillOnlineGameUnmatchedPlayersWithAutomas(remoteMatchID: String, success: () -> Unit, failure: () -> Unit) {
        TODO("online")
    }

    fun proposeOnlineGameSuspension(completion: () -> Unit) {
        TODO("online")
    }

    fun acceptOnlineGameSuspension(completion: () -> Unit) {
        TODO("online")
    }

    fun refuseOnlineGameSuspension(completion: () -> Unit) {
        TODO("online")
    }

    fun askOnlineOpponentsToResumeSuspendedGame(completion: () -> Unit) {
        TODO("online")
    }

    fun resumeSuspendedGameOnline(remoteMatchID: String, success: () -> Unit, failure: () -> Unit) {
        TODO("online")
    }

    fun refuseToResumeSuspensionOfGameOnline(remoteMatchID: String, completion: () -> Unit = RefuseToResumeSuspensionCallback) {
        TODO("online")
    }
}
