/*
 * Callback for a timed-out first ping, which only writes a log line.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import com.telvezo.android.cards.utils.ologOnlineGame

internal object FirstPingTimeoutHandler : () -> Unit {
	override fun invoke() {
		ologOnlineGame("ONMOnlineMatch2Manager.P.startPinger FIRST PING TIMEOUT")
	}
}
