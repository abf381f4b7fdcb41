package com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.firestore

import com.telvezo.android.cards.gameengine.GameManager

object OnlineGamePlayCore {
    /** Called by the resurrection timer: restarts the remote queue once the current match can take remote commands. */
    fun gameToStartRestartProcessingOfRemoteQueue() {
        if (!GameManager.onlineScoreGameInProgressWithCurrentMatchNotReadyToReceiveRemoteCommands) {
            ONMSOnlineMatch2FirestoreAPI.incomingFirestoreMessagesProcessorQueue.suspended = false
        }
    }
}
