package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.pinn

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.StupidMovesDetector

/** Pinnacola vetoes on silly branches and discards. */
class PinnacolaStupidMovesDetector : StupidMovesDetector
