package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** Last operation of a flow: collects the finished branches. */
class ResultCollectorEndOperation {
    val results: MutableList<GeneratorData> = mutableListOf()
}
