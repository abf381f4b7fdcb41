/*
 * Handles a ping that reports this device's player expelled for timeout: it updates the pinger
 * counters, stops pinging if needed and notifies that an automa replaced the player.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import com.telvezo.android.cards.utils.ologOnlineGame

internal object ExecutePingExpelledHandler : () -> Unit {
	override fun invoke() {
		ologOnlineGame("ONMOnlineMatch2Manager.executePing ESEGUO currentPlayerExpelledForTimeout")
		ONMOnlineMatch2Manager.pingerTimeoutInfos?.lastPingCalledFailed = false
		// Unlike the previous line, this throws if pingerTimeoutInfos is null.
		ONMOnlineMatch2Manager.pingerTimeoutInfos!!.expelledForTimeoutCount += 1
		ONMOnlineMatch2Manager.stopPingerIfNecessary()
		ONMOnlineMatch2Manager.postThisDevicePlayerReplacedByAnAutomaNotification()
	}
}
