package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.mach

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.StupidMovesDetector

/** Machiavelli vetoes: a branch that leaves an invalid meld on the table; there is no discard. */
class MachiavelliStupidMovesDetector : StupidMovesDetector
