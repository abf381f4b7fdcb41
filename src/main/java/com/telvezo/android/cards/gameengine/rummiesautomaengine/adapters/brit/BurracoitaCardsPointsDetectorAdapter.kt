package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.brit

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardPointsDetectorAdapter

/** Burracoita card points. */
class BurracoitaCardsPointsDetectorAdapter : CardPointsDetectorAdapter
