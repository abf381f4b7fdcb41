package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.rami

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.StupidMovesDetector

/** Ramino vetoes on silly branches and discards. */
class RaminoStupidMovesDetector : StupidMovesDetector
