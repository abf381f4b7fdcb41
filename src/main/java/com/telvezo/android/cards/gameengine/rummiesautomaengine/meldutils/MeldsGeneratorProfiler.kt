package com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils

/** Times the moves generation of one automatic turn. */
class MeldsGeneratorProfiler {
    fun setup() {
        TODO("automa")
    }

    companion object {
        val shared = MeldsGeneratorProfiler()
    }
}
