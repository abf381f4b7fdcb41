package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.sc40

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardPointsDetectorAdapter

/** Scala40 card points. */
class Scala40CardsPointsDetectorAdapter : CardPointsDetectorAdapter
