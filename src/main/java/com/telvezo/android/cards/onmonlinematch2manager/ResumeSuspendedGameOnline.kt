/*
 * Asks the server to resume a suspended match, then resumes the local online match, reporting the
 * outcome through exactly one of the two completions on each path shown.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import com.telvezo.android.cards.cardsserverapi.OnlineMatch2API
import com.telvezo.android.cards.utils.ologOnlineGame

internal suspend fun OnlineMatch2API.resumeSuspendedGameOnline( 	playerID: String,
																	remoteMatchID: String,
																	vendorID: String,
																	failureCompletion: () -> Unit,
																	successCompletion: () -> Unit) {
	// the API's first parameter keeps its default value
	val response = this.resumeSuspendedGameOnline(playerID = playerID, remoteMatchID = remoteMatchID, vendorID = vendorID)
	val body = response.body()
	// An HTTP error or an empty body both count as failure, so the body is non-null below.
	if (!response.isSuccessful || body == null) {
		failureCompletion()
		return
	}
	// A reply that parses but reports success false also fails, without resuming locally.
	if (body.success) {
		// Success is only reported after the local resumer also succeeds; its failure maps to
		// failureCompletion.
		ONMOnlineGameResumer.resumeOnlineGameMatch(remoteMatchID,
				{
					ologOnlineGame("resumeSuspendedGameOnline SUCCESFUL")
					successCompletion()
				},
				{
					ologOnlineGame("resumeSuspendedGameOnline FAILED")
					failureCompletion()
				})
	} else {
		failureCompletion()
	}

}
