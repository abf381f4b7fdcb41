/*
 * Starts an online match on the server and attaches this device to it. With no invitees it creates
 * or joins an open match, possibly with automa players; with invitees it creates a match for them.
 * Both branches check the response the same way and, on success, attach to the returned remote
 * match ID, passing both completions on.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import com.telvezo.android.cards.cardsserverapi.OnlineMatch2API

internal suspend fun OnlineMatch2API.startGameOnline(invitees: List<String>, 	playerID: String,
													 lgameType: String,
													 vendorID: String,
													 numberOfPlayers: Int,
													 successCompletion: () -> Unit,
													 failureCompletion: () -> Unit,
													 automa: Boolean,
													 alias: String) {

	// the API's first parameter keeps its default value
	if (invitees.isEmpty()) {
		// The automa flag and alias are sent only on this path; the invitee path does not pass
		// them.
		val startNewMatchResponse = this.createOrAttachToNewMatch(playerID = playerID, isAutoma = automa, alias = alias, lgameType = lgameType, playersCount = numberOfPlayers, vendorID = vendorID)
		val body = startNewMatchResponse.body()
		// HTTP failure or an empty body goes straight to failureCompletion, before success is
		// read.
		if (!startNewMatchResponse.isSuccessful || body == null) {
			failureCompletion()
		} else if (body.success) {
			// The completions are handed over, so the final outcome comes from the attach step,
			// not from this function.
			ONMOnlineMatch2Manager.wrappedAttachToRemoteMatch(
				body.onlmatch2.remoteMatchID,
				successCompletion,
				failureCompletion
			)
		} else {
			failureCompletion()
		}
	} else {
		// Invitee IDs are sent as one string joined with @, so ["a","b"] becomes "a@b".
		val strInvitees = invitees.joinToString("@")
		val startNewMatchResponse = this.createNewMatchWithInvitees(playerID = playerID, lgameType = lgameType, vendorID = vendorID, invitees = strInvitees, playersCount = numberOfPlayers)
		val body = startNewMatchResponse.body()
		if (!startNewMatchResponse.isSuccessful || body == null) {
			failureCompletion()
		} else if (body.success) {
			ONMOnlineMatch2Manager.wrappedAttachToRemoteMatch(
				body.onlmatch2.remoteMatchID,
				successCompletion,
				failureCompletion
			)
		} else {
			failureCompletion()
		}
	}
}
