package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves

import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.ECard

/** Takes these cards from the discard pile. */
class TakeCardFromPitMove(val discardedPileUIDS: List<ECard>) : EngineMove
