package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.brit

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.StupidMovesDetector

/** Burracoita vetoes on silly branches and discards. */
class BurracoitaStupidMovesDetector(private val playerObjectifChecker: BurracoitaPlayerObjectifChecker) : StupidMovesDetector
