package com.telvezo.android.cards.cardsserverapi.dto.onlinematch2

/** The server's answer to a ping: the player whose move it awaits, or that this player was expelled. */
data class OnlineMatch2PingDto(val success: Boolean, val expelled: Boolean, val waitingForPlayerIDtoPlay: String)
