/*
 * Callback for a successful first ping: it logs and forwards the waiting player ID to
 * pingSucceeded, without touching pinger counters.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import com.telvezo.android.cards.utils.ologOnlineGame

internal object FirstPingSucceededHandler : (String) -> Unit {
	override fun invoke(waitingForPlayerIDtoPlay: String) {
		ologOnlineGame("ONMOnlineMatch2Manager.P.startPinger FIRST PING SUCCEDED")
		ONMOnlineMatch2Manager.pingSucceeded(waitingForPlayerIDtoPlay)
	}
}
