package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** Repairs a branch whose card taken from the discard pile was left in an inconsistent state. */
class GeneratorDataFixer(private val analyzer: GeneratorDataAnalyzer) {
    fun fixCardTakenFromPitIfNecessary(input: GeneratorData): GeneratorData = TODO("automa")
}
