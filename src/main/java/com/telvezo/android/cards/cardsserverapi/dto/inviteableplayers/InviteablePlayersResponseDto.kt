package com.telvezo.android.cards.cardsserverapi.dto.inviteableplayers

/** One page of inviteable players. */
data class InviteablePlayersResponseDto(val success: Boolean, val players: List<InviteablePlayerDto>)
