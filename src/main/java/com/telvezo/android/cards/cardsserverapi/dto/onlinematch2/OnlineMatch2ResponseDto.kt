package com.telvezo.android.cards.cardsserverapi.dto.onlinematch2

/** The server's answer to creating or joining a match. */
data class OnlineMatch2ResponseDto(val success: Boolean, val onlmatch2: OnlineMatch2Dto)
