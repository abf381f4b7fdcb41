package com.telvezo.android.cards.cardsserverapi.dto.leaderboards

/** A leaderboard as the server lists it, best first. */
data class LeaderboardDto(val success: Boolean, val entries: List<LeaderboardEntryDto>)

/** One player of a leaderboard: score is the games won, played the games recorded. */
data class LeaderboardEntryDto(val position: Int, val playerID: String, val alias: String, val score: Int, val played: Int)
