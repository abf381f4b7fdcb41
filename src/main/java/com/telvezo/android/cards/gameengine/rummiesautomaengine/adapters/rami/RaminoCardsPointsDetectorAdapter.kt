package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.rami

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardPointsDetectorAdapter

/** Ramino card points. */
class RaminoCardsPointsDetectorAdapter : CardPointsDetectorAdapter
