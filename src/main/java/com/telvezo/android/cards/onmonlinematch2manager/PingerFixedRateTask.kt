/*
 * Timer task for one remote match whose every run asks for a ping.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import java.util.TimerTask

class PingerFixedRateTask(private val remoteMatchID: String) : TimerTask() {

	override fun run() {
		ONMOnlineMatch2Manager.executePingIfNecessary(remoteMatchID)
	}
}
