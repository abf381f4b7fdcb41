package com.telvezo.android.cards.gameengine.gamemodel.player

/** Seat at the table; [position] is the name the settings use. */
enum class CPlayerGameTablePosition(val position: String) {
    north("north"),
    east("east"),
    south("south"),
    west("west")
}
