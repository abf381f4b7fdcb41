package com.telvezo.android.cards.startupmanager.modules.gamestats

/** Outcome of a game for the south player. */
enum class GameResultEncodedForTelvezoServer {
    won,
    lost,
    abandoned,
    drew
}
