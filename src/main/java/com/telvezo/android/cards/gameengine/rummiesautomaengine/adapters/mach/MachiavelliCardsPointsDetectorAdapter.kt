package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.mach

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardPointsDetectorAdapter

/** Machiavelli card points. */
class MachiavelliCardsPointsDetectorAdapter : CardPointsDetectorAdapter
