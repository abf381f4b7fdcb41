package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.brit

import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.ECard
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardPointsDetector
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorConfiguration
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorData
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorDataAnalyzer
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.StupidMovesDetector

/** Burracoita vetoes on silly branches and discards. */
class BurracoitaStupidMovesDetector(private val playerObjectifChecker: BurracoitaPlayerObjectifChecker) : StupidMovesDetector {
    override fun filterAwayStupidResults(
        movesGeneratorResults: List<GeneratorData>,
        cardsPointsDetector: CardPointsDetector,
        settings: GeneratorConfiguration,
        generatorDataAnalyzer: GeneratorDataAnalyzer,
    ): List<GeneratorData> = TODO("automa")

    override fun isTotallyForbiddenToDiscardThisCard(
        card: ECard,
        discardQuality: Int,
        gameInput: GeneratorData,
        cardsPointsDetector: CardPointsDetector,
        settings: GeneratorConfiguration,
        generatorDataAnalyzer: GeneratorDataAnalyzer,
    ): Boolean = TODO("automa")

    override fun isStupidTo(
        card: ECard,
        discardQuality: Int,
        gameInput: GeneratorData,
        cardsPointsDetector: CardPointsDetector,
        settings: GeneratorConfiguration,
        generatorDataAnalyzer: GeneratorDataAnalyzer,
    ): Boolean = TODO("automa")
}
