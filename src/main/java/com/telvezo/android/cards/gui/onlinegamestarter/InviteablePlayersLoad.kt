/*
 * Wraps two paged server queries used by the invites dialog. Each extension function awaits the
 * online match service call and hands the response to answer, which picks between the success and
 * failure callbacks. Both run on the calling coroutine, so when the dialog calls them from its IO
 * scope the callbacks run off the main thread. Thrown network errors are not caught here and
 * propagate to the caller.
 */
package com.telvezo.android.cards.gui.onlinegamestarter

import com.telvezo.android.cards.cardsserverapi.dto.inviteableplayers.InviteablePlayerDto
import com.telvezo.android.cards.cardsserverapi.dto.inviteableplayers.InviteablePlayersResponseDto
import com.telvezo.android.cards.startupmanager.modules.ModCardsServer
import retrofit2.Response

/** Loads one page of inviteable players from the cards server, then calls [completion], or [failedCompletion] on a failed response. */
internal suspend fun OnlineMatchInvitesFragment.inviteablePlayersLoad(
    searchAliasFor: String?,
    inviterPlayerID: String,
    playersRecentlyInGameOnly: Boolean,
    pageNumber: Int,
    completion: (List<InviteablePlayerDto>) -> Unit,
    failedCompletion: () -> Unit,
): Unit = answer(ModCardsServer.onlineMatch2Service.inviteablePlayers(inviterPlayerID = inviterPlayerID, searchAliasFor = searchAliasFor,
    recentlyInGameOnly = playersRecentlyInGameOnly, pageNumber = pageNumber), completion, failedCompletion)

/** Loads one page of the inviter's recent opponents from the cards server, like [inviteablePlayersLoad]. */
internal suspend fun OnlineMatchInvitesFragment.recentOpponentsLoad(
    searchAliasFor: String?,
    inviterPlayerID: String,
    pageNumber: Int,
    completion: (List<InviteablePlayerDto>) -> Unit,
    failedCompletion: () -> Unit,
): Unit = answer(ModCardsServer.onlineMatch2Service.recentOpponents(inviterPlayerID = inviterPlayerID, searchAliasFor = searchAliasFor, pageNumber = pageNumber),
    completion, failedCompletion)

private fun answer(response: Response<InviteablePlayersResponseDto>, completion: (List<InviteablePlayerDto>) -> Unit, failedCompletion: () -> Unit) {
    val body = response.body()
    // Success needs all three: an HTTP success code, a parsed body and the body's own success
    // flag. For example, a 200 response with success false still calls failedCompletion.
    if (response.isSuccessful && body != null && body.success) completion(body.players) else failedCompletion()
}
