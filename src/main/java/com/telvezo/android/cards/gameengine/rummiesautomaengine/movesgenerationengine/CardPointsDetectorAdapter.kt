package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** Per-game card points, used through CardPointsDetector. */
interface CardPointsDetectorAdapter
