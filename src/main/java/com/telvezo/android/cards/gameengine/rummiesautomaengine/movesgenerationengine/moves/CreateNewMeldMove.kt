package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves

/** Lays a new meld of these cards, taken from the hand or from the table's melds. */
class CreateNewMeldMove(val cardsUIDS: List<Byte>) : EngineMove
