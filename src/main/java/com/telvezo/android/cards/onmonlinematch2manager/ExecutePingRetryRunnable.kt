/*
 * Runnable for retrying a failed ping for one remote match: each run counts one retried ping and
 * starts another ping attempt.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import com.telvezo.android.cards.utils.ologOnlineGame

internal class ExecutePingRetryRunnable(private val retryCount: Int,
										private val remoteMatchID: String): Runnable {
	override fun run() {
		ONMOnlineMatch2Manager.pingerTimeoutInfos!!.retriedPingsCount += 1
		// The next attempt receives the incremented count, so a run built with retryCount 0 passes
		// 1.
		ONMOnlineMatch2Manager.executePingIfNecessary(remoteMatchID, retryCount + 1)
		ologOnlineGame("ONMOnlineMatch2Manager.executePing ESEGUO failureCompletion WILL RETRY retryCount=${retryCount + 1}")
	}
}
