package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

object GeneratorDataFactory {
    /** The automatic player's view of GameManager.game at the start of its turn. */
    fun buildInputData(generatorDataAnalyzer: GeneratorDataAnalyzer): GeneratorData = TODO("automa")
}
