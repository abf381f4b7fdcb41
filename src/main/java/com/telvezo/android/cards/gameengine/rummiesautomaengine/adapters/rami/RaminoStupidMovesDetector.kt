package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.rami

import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.ECard
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardPointsDetector
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorConfiguration
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorData
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorDataAnalyzer
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.StupidMovesDetector
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.MeldsGeneratorOperations

/** Ramino vetoes on silly branches and discards. */
class RaminoStupidMovesDetector : StupidMovesDetector {
    override fun filterAwayStupidResults(
        movesGeneratorResults: List<GeneratorData>,
        cardsPointsDetector: CardPointsDetector,
        settings: GeneratorConfiguration,
        generatorDataAnalyzer: GeneratorDataAnalyzer,
    ): List<GeneratorData> = movesGeneratorResults.filter { branch -> branch.melds.all { MeldsGeneratorOperations(false, false).isValid(it.cardsUIDS) } }

    override fun isTotallyForbiddenToDiscardThisCard(
        card: ECard,
        discardQuality: Int,
        gameInput: GeneratorData,
        cardsPointsDetector: CardPointsDetector,
        settings: GeneratorConfiguration,
        generatorDataAnalyzer: GeneratorDataAnalyzer,
    ): Boolean = false

    override fun isStupidTo(
        card: ECard,
        discardQuality: Int,
        gameInput: GeneratorData,
        cardsPointsDetector: CardPointsDetector,
        settings: GeneratorConfiguration,
        generatorDataAnalyzer: GeneratorDataAnalyzer,
    ): Boolean = false
}
