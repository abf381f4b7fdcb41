package com.telvezo.android.cards.gui.onlinegamestarter

import com.telvezo.android.cards.cardsserverapi.dto.inviteableplayers.InviteablePlayerDto

/** Loads one page of inviteable players from the cards server, then calls [completion], or [failedCompletion] on a failed response. */
internal suspend fun OnlnieMatchInvitesFragment.inviteablePlayersLoad(
    searchAliasFor: String?,
    inviterPlayerID: String,
    playersRecentlyInGameOnly: Boolean,
    pageNumber: Int,
    completion: (List<InviteablePlayerDto>) -> Unit,
    failedCompletion: () -> Unit,
): Unit = TODO("online")

/** Loads one page of the inviter's recent opponents from the cards server, like [inviteablePlayersLoad]. */
internal suspend fun OnlnieMatchInvitesFragment.recentOppnentsLoad(
    searchAliasFor: String?,
    inviterPlayerID: String,
    pageNumber: Int,
    completion: (List<InviteablePlayerDto>) -> Unit,
    failedCompletion: () -> Unit,
): Unit = TODO("online")
