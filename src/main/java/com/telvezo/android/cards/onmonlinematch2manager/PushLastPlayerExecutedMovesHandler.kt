/*
 * Completion handler for pushing the last player's executed moves: on failure it logs and posts a
 * push-failed notification, otherwise it reports the turn's player UID to the supplied completion.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import com.telvezo.android.cards.gameengine.gamemodel.CTurn
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.SynchedRemoteMatchResult
import com.telvezo.android.cards.utils.ologOnlineGame

internal class PushLastPlayerExecutedMovesHandler(private val completion: (playerUID: Int) -> Unit, private val lastPlayerTurn: CTurn): (SynchedRemoteMatchResult) -> Unit {
	override fun invoke(result: SynchedRemoteMatchResult) {
		// Any non-null failure counts as an error, and then the completion is never called.
		if (result.failure != null) {
			ologOnlineGame("pushLastPlayerExecutedMovesToRemotePlayers.error = ${result.failure}")
			ONMOnlineMatch2Manager.postPushCommandFailedNotification()
		} else {
			completion(lastPlayerTurn.UID)
		}
	}
}
