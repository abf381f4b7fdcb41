package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves

/** Ends the turn. */
class PassTurnToNextPlayerMove : EngineMove
