/*
 * A player the inviter may invite: ID, censored alias and status.
 */
package com.telvezo.android.cards.cardsserverapi.dto.inviteableplayers

data class InviteablePlayerDto(val playerId: String, val censoredAlias: String, val status: InviteablePlayerStatus)
