package com.telvezo.android.cards.onmonlinematch2manager

import com.telvezo.android.cards.cardsserverapi.dto.onlinematch2.OnlineMatch2Dto
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.SynchedRemoteMatchManager
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.firestore.ONMSOnlineMatch2FirestoreAPI

/** Online matches: the server's match list, invitations and resume requests, attaching to a match, and pinging the server. */
object ONMOnlineMatch2Manager {

    /** Ping statistics; set before pinging starts. */
    class PingerTimeoutInfos {
        var lastPingCalledFailed: Boolean = false
        var serverCallsCount: Int = 0
        var retriedPingsCount: Int = 0
        var expelledForTimeoutCount: Int = 0
    }

    var pingerTimeoutInfos: PingerTimeoutInfos? = null

    private val synchedRemoteMatchManager: SynchedRemoteMatchManager
        get() = ONMSOnlineMatch2FirestoreAPI

    fun loadGamesOnlineInProgressOrSuspendedStatus(gameType: CGameType, success: (List<OnlineMatch2Dto>) -> Unit, failure: () -> Unit) {
        TODO("online")
    }

    fun acceptIncomingOnlineGameInvitation(params: ReceivedOnlineGameInvitationParams, completion: () -> Unit) {
        TODO("online")
    }

    fun acceptIncomingOnlineGameResumeFromSuspension(params: ReceivedOnlineGameResumeFromSuspensionParams, completion: () -> Unit) {
        TODO("online")
    }

    /** Attaches to the remote match: success once the local game is synched with it, failure otherwise. */
    fun wrappedAttachToRemoteMatch(remoteMatchID: String, success: () -> Unit, failure: () -> Unit) {
        synchedRemoteMatchManager.attachToRemoteMatch(remoteMatchID) { result ->
            if (result.success != null) success() else failure()
        }
    }

    fun executePingIfNecessary(remoteMatchID: String, retryCount: Int = 0) {
        TODO("online")
    }

    fun pingSucceded(waitingForPlayerIDtoPlay: String) {
        TODO("online")
    }

    fun stopPingerIfNecessary() {
        TODO("online")
    }

    fun postThisDevicePlayerReplacedByAnAutomaNotification() {
        TODO("online")
    }

    fun postPushCommandFailedNotification() {
        TODO("online")
    }
}
