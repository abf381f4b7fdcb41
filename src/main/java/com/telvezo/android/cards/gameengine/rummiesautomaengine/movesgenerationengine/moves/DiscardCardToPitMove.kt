package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves

/** Discards one card; quality is 0, or negative for each recovery step the discard needed. */
class DiscardCardToPitMove(val discardedCardUID: Byte, val discardedCardQuality: Int? = null) : EngineMove
