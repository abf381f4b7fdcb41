package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves

/** Attaches hand cards at one end of the table meld holding toMeldContainingCardUID. */
class AttachCardToMeldMove(val toMeldContainingCardUID: Byte, val cardsUIDS: List<Byte>, val position: AttachCardPosition) : EngineMove
