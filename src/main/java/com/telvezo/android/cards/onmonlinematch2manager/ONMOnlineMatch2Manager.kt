/*
 * Runs this device's part of online matches against the server. Server calls run on
 * Dispatchers.IO, and their outcomes are posted to the main looper, so those callbacks may touch
 * the UI. Attaching goes through the Firestore-backed SynchedRemoteMatchManager, and on success
 * startPinger sends one immediate ping with first-ping handlers, then schedules a daemon Timer
 * that fires every 10 s. Ping state lives in pingerTimeoutInfos, pinger and freezedPingsCount, and
 * startPinger resets all three. pingSucceeded counts answers that show the local game and the
 * server disagreeing on whose turn it is, and asks the game screen to reload after three in a row.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import android.os.Handler
import android.os.Looper
import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.cardsserverapi.dto.onlinematch2.OnlineMatch2Dto
import com.telvezo.android.cards.gameengine.ForcedAbandonDismissAction
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gui.menu.AcceptIncomingInvitationAction
import com.telvezo.android.cards.gui.menu.AcceptIncomingResumeFromSuspensionAction
import com.telvezo.android.cards.gui.menu.MainMenuFragment
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.SynchedRemoteMatchManager
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.firestore.ONMSOnlineMatch2FirestoreAPI
import com.telvezo.android.cards.startupmanager.modules.ModCardsServer
import com.telvezo.android.cards.startupmanager.modules.ModFirebase
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.util.Timer

/** Online matches: the server's match list, invitations and resume requests, attaching to a match, and pinging the server. */
object ONMOnlineMatch2Manager {

    /** Ping statistics; set before pinging starts. */
    class PingerTimeoutInfos {
        /**
         * Set by executePingIfNecessary when a ping fails without expulsion. Within this object
         * only a fresh instance from startPinger resets it.
         */
        var lastPingCalledFailed: Boolean = false
        var serverCallsCount: Int = 0
        var retriedPingsCount: Int = 0
        var expelledForTimeoutCount: Int = 0
    }

    /**
     * Within this object it is assigned only by startPinger, with fresh counters on each attach.
     */
    var pingerTimeoutInfos: PingerTimeoutInfos? = null

    /**
     * Period of the fixed-rate pinger. It is also the delay before the timer's first run, which
     * follows the immediate ping in startPinger.
     */
    private const val PING_PERIOD_MILLIS = 10_000L
    /**
     * Delay before a failed, non-expelled ping is tried again.
     */
    private const val PING_RETRY_MILLIS = 2_000L
    /**
     * A retry is scheduled only while retryCount is below this, that is for counts 0, 1 and 2.
     */
    private const val PING_MAX_RETRIES = 3
    /** Pings in a row in which the server awaits a player of this device that is not the local current one. */
    private const val FREEZED_PINGS = 3

    private var pinger: Timer? = null
    /**
     * Consecutive freezed answers seen by pingSucceeded. It is reset by startPinger, by any
     * non-freezed answer and after each notification.
     */
    private var freezedPingsCount = 0

    /**
     * A getter, so every use reads ONMSOnlineMatch2FirestoreAPI.
     */
    private val synchedRemoteMatchManager: SynchedRemoteMatchManager
        get() = ONMSOnlineMatch2FirestoreAPI

    private fun onMainLooper(block: () -> Unit) {
        // Every block goes to the same main looper, so blocks run on the main thread in the order
        // they were posted.
        Handler(Looper.getMainLooper()).post(block)
    }

    fun loadGamesOnlineInProgressOrSuspendedStatus(gameType: CGameType, success: (List<OnlineMatch2Dto>) -> Unit, failure: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val matches = try {
                // A null body, a success that is not true and any exception all become null, which
                // means failure. An empty list with success true still goes to success.
                ModCardsServer.onlineMatch2Service.loadMatches(playerID = ModGooglePlayGames.playerID, lgameType = gameType.gameType).body()?.takeIf { it.success }?.onlmatches2
            } catch (e: Exception) {
                null
            }
            onMainLooper { if (matches != null) success(matches) else failure() }
        }
    }

    /** A step of this player in the match on the server (see OnlineMatch2API.matchAction); the outcome comes on the main looper. */
    internal fun executeMatchAction(action: String, remoteMatchID: String?, success: () -> Unit = {}, failure: () -> Unit = {}) {
        // Without a match ID, failure runs at once on the caller's thread, not posted like the
        // outcomes below.
        if (remoteMatchID == null) return failure()
        CoroutineScope(Dispatchers.IO).launch {
            val done = try {
                // Counts as done only when a body arrives whose success is exactly true.
                ModCardsServer.onlineMatch2Service.matchAction(action, playerID = ModGooglePlayGames.playerID, remoteMatchID = remoteMatchID,
                    vendorID = ModFirebase.identifierForVendor).body()?.success == true
            } catch (e: Exception) {
                false
            }
            onMainLooper { if (done) success() else failure() }
        }
    }

    fun acceptIncomingOnlineGameInvitation(params: ReceivedOnlineGameInvitationParams, completion: () -> Unit) {
        // The action runs only if a main menu fragment currently exists, and completion is called
        // either way, synchronously.
        MainMenuFragment.eventualMainMenuFragment?.let { AcceptIncomingInvitationAction(params, it)() }
        completion()
    }

    fun acceptIncomingOnlineGameResumeFromSuspension(params: ReceivedOnlineGameResumeFromSuspensionParams, completion: () -> Unit) {
        MainMenuFragment.eventualMainMenuFragment?.let { AcceptIncomingResumeFromSuspensionAction(params, it)() }
        completion()
    }

    /** Attaches to the remote match: success once the local game is synched with it, failure otherwise. The pinger starts on success. */
    fun wrappedAttachToRemoteMatch(remoteMatchID: String, success: () -> Unit, failure: () -> Unit) {
        // Posted, so attachToRemoteMatch always starts on the main thread, whatever thread calls
        // this.
        onMainLooper {
            synchedRemoteMatchManager.attachToRemoteMatch(remoteMatchID) { result ->
                if (result.success != null) {
                    startPinger(remoteMatchID)
                    success()
                } else {
                    failure()
                }
            }
        }
    }

    private fun startPinger(remoteMatchID: String) {
        // Cancels any previous timer first, so at most one pinger of this object keeps running.
        stopPingerIfNecessary()
        pingerTimeoutInfos = PingerTimeoutInfos()
        freezedPingsCount = 0
        // The first ping is sent at once with its own handlers, and the timer's first run comes
        // one period later.
        ping(remoteMatchID, FirstPingSucceededHandler, { FirstPingFailedHandler() }, FirstPingTimeoutHandler)
        // A daemon Timer does not keep the process's JVM alive. Its task runs on the timer thread,
        // not on the main looper.
        pinger = Timer("pinger", true).apply { scheduleAtFixedRate(PingerFixedRateTask(remoteMatchID), PING_PERIOD_MILLIS, PING_PERIOD_MILLIS) }
    }

    /** Pings while the match is this device's game in progress. */
    fun executePingIfNecessary(remoteMatchID: String, retryCount: Int = 0) {
        val game = GameManager.eventualGame
        // Skips the ping when there is no game, when the game belongs to another match, or when it
        // is no longer in progress. Each retry passes through here again, so any of these also
        // ends a retry chain.
        if (game?.remoteMatchID != remoteMatchID || !game.infos.gameIsInProgress) return
        ping(remoteMatchID, ExecutePingSucceededHandler, { expelled ->
            if (expelled) {
                ExecutePingExpelledHandler()
            } else {
                // A plain failure flags the infos and, while retries remain, schedules a retry 2 s
                // later. A timeout does nothing in this path.
                pingerTimeoutInfos?.lastPingCalledFailed = true
                if (retryCount < PING_MAX_RETRIES) Handler(Looper.getMainLooper()).postDelayed(ExecutePingRetryRunnable(retryCount, remoteMatchID), PING_RETRY_MILLIS)
            }
        }, {})
    }

    private fun ping(remoteMatchID: String, succeeded: (String) -> Unit, failed: (expelled: Boolean) -> Unit, timedOut: () -> Unit) {
        // The request runs on IO, and the answer is classified on the main looper.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val answer = ModCardsServer.onlineMatch2Service.ping(playerID = ModGooglePlayGames.playerID, remoteMatchID = remoteMatchID).body()
                onMainLooper {
                    when {
                        // A null body or a success other than true is a plain failure. expelled is
                        // read only for successful answers.
                        answer?.success != true -> failed(false)
                        answer.expelled -> failed(true)
                        else -> succeeded(answer.waitingForPlayerIDtoPlay)
                    }
                }
            } catch (e: SocketTimeoutException) {
                onMainLooper(timedOut)
            } catch (e: Exception) {
                onMainLooper { failed(false) }
            }
        }
    }

    /**
     * The server awaits the move of a player this device plays, while locally the game waits for
     * another device's player: after some such pings in a row the game screen is told to reload
     * the match.
     */
    fun pingSucceeded(waitingForPlayerIDtoPlay: String) {
        val game = GameManager.eventualGame ?: return
        val awaited = game.players.firstOrNull { it.playerID == waitingForPlayerIDtoPlay }
        // Freezed means all of these hold: the game is in progress, a player's turn is under way,
        // the player the server awaits is in this game and played from this device, yet locally
        // the current online player is not one of this device's.
        val freezed = game.infos.gameIsInProgress && game.infos.substatus == CGameSubstatus.playerTurnInProgress && awaited != null &&
            game.isOwnedByThisDevice(awaited) && !game.isOnlineCurrentPlayerOwnedByThisDevice
        // For example, with FREEZED_PINGS at 3, freezed answers at 0 s, 10 s and 20 s raise the
        // count to 3, post the notification and reset it to 0. A non-freezed answer at 10 s would
        // instead drop the count back to 0.
        freezedPingsCount = if (freezed) freezedPingsCount + 1 else 0
        if (freezedPingsCount >= FREEZED_PINGS) {
            freezedPingsCount = 0
            NotificationCenter.post(NotificationType.ONMOnlineMatch2Manager_FreezedPleaseTryToReloadCurrentMatch)
        }
    }

    fun stopPingerIfNecessary() {
        // Cancelling only stops future runs. A ping already launched still completes and calls its
        // handlers.
        pinger?.cancel()
        pinger = null
    }

    /** The game screen closes and says that an automa plays in this player's place. */
    fun postThisDevicePlayerReplacedByAnAutomaNotification() {
        // ForcedAbandonDismissAction is passed as the block itself and runs on the main looper.
        onMainLooper(ForcedAbandonDismissAction)
    }

    fun postPushCommandFailedNotification() {
        // Shown on the main looper, so this may be called from any thread.
        onMainLooper { ErrorAlert.show(localized(R.string.onlineGameMovesCouldNotBeSent)) }
    }
}
