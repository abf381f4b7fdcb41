package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.sc40

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.StupidMovesDetector

/** Scala40 vetoes on silly branches and discards. */
class Scala40StupidMovesDetector : StupidMovesDetector
