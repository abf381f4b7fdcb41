/*
 * Lets each game veto generated branches and discards; implementers override only the defaults
 * they need.
 */
package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.ECard
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.MeldsGeneratorOperations

/** Per-game vetoes on silly branches and discards: by default a branch leaving an invalid meld on the table, and no discard. */
interface StupidMovesDetector {
    /**
     * Keeps a branch only when each of its table melds has no repeated uid and passes
     * MeldsChecker.isValidMeld; an empty list stays empty.
     */
    fun filterAwayStupidResults(
        movesGeneratorResults: List<GeneratorData>,
        cardsPointsDetector: CardPointsDetector,
        settings: GeneratorConfiguration,
        generatorDataAnalyzer: GeneratorDataAnalyzer,
    ): List<GeneratorData> = movesGeneratorResults.filter { branch -> branch.melds.all { MeldsGeneratorOperations(false, false).isValid(it.cardsUIDS) } }

    /**
     * By default no discard is forbidden, whatever discardQuality is.
     */
    fun isTotallyForbiddenToDiscardThisCard(
        card: ECard,
        discardQuality: Int,
        gameInput: GeneratorData,
        cardsPointsDetector: CardPointsDetector,
        settings: GeneratorConfiguration,
        generatorDataAnalyzer: GeneratorDataAnalyzer,
    ): Boolean = false

    /**
     * Likewise, by default no discard is flagged as stupid.
     */
    fun isStupidTo(
        card: ECard,
        discardQuality: Int,
        gameInput: GeneratorData,
        cardsPointsDetector: CardPointsDetector,
        settings: GeneratorConfiguration,
        generatorDataAnalyzer: GeneratorDataAnalyzer,
    ): Boolean = false
}
