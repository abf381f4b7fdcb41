package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.pinn

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardPointsDetectorAdapter

/** Pinnacola card points. */
class PinnacolaCardsPointsDetectorAdapter : CardPointsDetectorAdapter {
    /** Minimum length of the sequence the close conditions ask for. */
    val pinnacolaSize: Int
        get() = 7
}
