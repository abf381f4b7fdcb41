package com.telvezo.android.cards.gameengine

/**
 * Available time remembered for a turn of a remote match.
 */
data class AvailableTimeRecord(val remoteMatchID: String, val turnUID: Int, val availableTime: Int)
