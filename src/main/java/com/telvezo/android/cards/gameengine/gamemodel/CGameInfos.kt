/*
 * Holds a game's mode, type, status and substatus with its suspension and restore flags, and
 * derives from them whether the game is in progress, online or finished. Status and substatus each
 * sit next to a previous value, so
 * anImportantStatusChangeRequiringEndGameAndScoreDialogRefreshOccurred can tell whether the last
 * update changed either. CGame.set(substatus) copies the current substatus into previousSubstatus
 * before replacing it; no such setter exists here for status, so previousStatus changes only when
 * a caller assigns it.
 */
package com.telvezo.android.cards.gameengine.gamemodel

/** Status and flags of a game. */
class CGameInfos(val mode: CGameMode, val type: CGameType) {
    var status: CGameStatus = CGameStatus.unknown
    var previousStatus: CGameStatus = CGameStatus.unknown
    var substatus: CGameSubstatus = CGameSubstatus.buildingModel
    var previousSubstatus: CGameSubstatus = CGameSubstatus.buildingModel
    var completedSubstatus: CGameCompletedSubstatus? = null

    var gameIsSuspended: Boolean = false
    var gameIsSuspending: Boolean = false
    var gameIsResumingFromSuspension: Boolean = false
    var isRestoring: Boolean = false
    var destroyViewCalledOnAndroidDevice: Boolean = false
    var refusedPreviousInvitationWhileThisOfflineGameIsInProgress: Boolean? = null
    var refusedPreviousResumeFromSuspensionWhileThisOfflineGameIsInProgress: Boolean? = null

    val gameIsInProgress: Boolean
        get() = status == CGameStatus.playing
    val onlineGameIsInProgress: Boolean
        get() = isOnlineGame && gameIsInProgress
    val offlineGameIsInProgress: Boolean
        get() = !isOnlineGame && gameIsInProgress
    val isOnlineGame: Boolean
        get() = mode == CGameMode.online
    /**
     * True at the end of the game and also between matches of a score game, while the next match
     * waits to start.
     */
    val isGameCompletedOrTurnCompleted: Boolean
        get() = status == CGameStatus.completed || substatus == CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart

    /**
     * These functions take JvmName names because the property getters already own isOnlineGame,
     * isRestoring and isGameCompletedOrTurnCompleted on the JVM.
     */
    @JvmName("isOnlineGameFun")
    fun isOnlineGame(): Boolean = isOnlineGame

    @JvmName("isRestoringFun")
    fun isRestoring(): Boolean = isRestoring

    @JvmName("isGameCompletedOrTurnCompletedFun")
    fun isGameCompletedOrTurnCompleted(): Boolean = isGameCompletedOrTurnCompleted

    fun isOnlineGameInMatchingStatus(): Boolean = isOnlineGame && substatus == CGameSubstatus.matchingPlayers

    /** The last model update changed the status or the substatus. */
    fun anImportantStatusChangeRequiringEndGameAndScoreDialogRefreshOccurred(): Boolean =
        status != previousStatus || substatus != previousSubstatus

    fun refuseIncomingInvitationDuringEventualOfflineGameInProgress() {
        refusedPreviousInvitationWhileThisOfflineGameIsInProgress = true
    }

    fun refusedPreviousResumeFromSuspensionDuringEventualOfflineGameInProgress() {
        refusedPreviousResumeFromSuspensionWhileThisOfflineGameIsInProgress = true
    }
}
