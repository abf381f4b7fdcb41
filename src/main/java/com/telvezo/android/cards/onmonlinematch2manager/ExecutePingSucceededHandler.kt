/*
 * Callback for a successful ping: it clears the failed-ping flag, counts one server call, then
 * hands the waiting player ID to pingSucceeded.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import com.telvezo.android.cards.utils.ologOnlineGame

internal object ExecutePingSucceededHandler: (String) -> Unit {
	override fun invoke(waitingForPlayerIDtoPlay: String) {
		ologOnlineGame("ONMOnlineMatch2Manager.executePing ESEGUO successCompletion")
		ONMOnlineMatch2Manager.pingerTimeoutInfos?.lastPingCalledFailed = false
		// Throws if pingerTimeoutInfos is null, whereas the previous line skips silently.
		ONMOnlineMatch2Manager.pingerTimeoutInfos!!.serverCallsCount += 1
		ONMOnlineMatch2Manager.pingSucceeded(waitingForPlayerIDtoPlay)
	}
}
