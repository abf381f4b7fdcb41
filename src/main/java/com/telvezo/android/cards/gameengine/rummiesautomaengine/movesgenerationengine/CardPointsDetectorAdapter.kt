package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.gamemodel.CCard

/** Per-game card points, used through CardPointsDetector. */
interface CardPointsDetectorAdapter {
    fun points(uid: Byte): Int = CCard(uid).points
}
