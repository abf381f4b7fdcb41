package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.ECard

/** Per-game vetoes on silly branches and discards. */
interface StupidMovesDetector {
    fun filterAwayStupidResults(
        movesGeneratorResults: List<GeneratorData>,
        cardsPointsDetector: CardPointsDetector,
        settings: GeneratorConfiguration,
        generatorDataAnalyzer: GeneratorDataAnalyzer,
    ): List<GeneratorData>

    fun isTotallyForbiddenToDiscardThisCard(
        card: ECard,
        discardQuality: Int,
        gameInput: GeneratorData,
        cardsPointsDetector: CardPointsDetector,
        settings: GeneratorConfiguration,
        generatorDataAnalyzer: GeneratorDataAnalyzer,
    ): Boolean

    fun isStupidTo(
        card: ECard,
        discardQuality: Int,
        gameInput: GeneratorData,
        cardsPointsDetector: CardPointsDetector,
        settings: GeneratorConfiguration,
        generatorDataAnalyzer: GeneratorDataAnalyzer,
    ): Boolean
}
