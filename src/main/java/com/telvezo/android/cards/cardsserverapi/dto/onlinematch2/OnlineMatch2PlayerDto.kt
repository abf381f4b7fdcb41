package com.telvezo.android.cards.cardsserverapi.dto.onlinematch2

/** A player of an online match; index is the seat in the server's model. */
data class OnlineMatch2PlayerDto(val playerID: String, val index: Int, val alias: String)
