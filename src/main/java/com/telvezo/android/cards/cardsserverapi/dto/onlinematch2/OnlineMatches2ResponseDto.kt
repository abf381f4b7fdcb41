package com.telvezo.android.cards.cardsserverapi.dto.onlinematch2

/** The server's list of a player's matches. */
data class OnlineMatches2ResponseDto(val success: Boolean, val onlmatches2: List<OnlineMatch2Dto>)
