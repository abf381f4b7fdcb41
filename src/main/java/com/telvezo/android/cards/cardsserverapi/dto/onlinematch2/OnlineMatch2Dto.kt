package com.telvezo.android.cards.cardsserverapi.dto.onlinematch2

/** An online match as the server lists it; createdAtTimestamp is in milliseconds since the epoch. */
data class OnlineMatch2Dto(
    val remoteMatchID: String,
    val status: String,
    val gameType: String,
    val createdAtTimestamp: Long,
    val partecipants: List<OnlineMatch2PlayerDto>
)
