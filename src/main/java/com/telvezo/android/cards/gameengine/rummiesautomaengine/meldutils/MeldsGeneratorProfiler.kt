package com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils

/** Times the moves generation of one automatic turn. */
class MeldsGeneratorProfiler {
    var startTime = 0L
        private set

    fun setup() {
        startTime = System.currentTimeMillis()
    }

    companion object {
        val shared = MeldsGeneratorProfiler()
    }
}
