package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves

/** A move in a branch's GeneratorData.generatedMoves. */
interface EngineMove
