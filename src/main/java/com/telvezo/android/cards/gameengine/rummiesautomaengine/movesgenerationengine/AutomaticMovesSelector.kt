package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.MovesSelectionStrategy.zeroCardsInHandOtherwiseConcreteMovesWithMinimumCardsCountInHandOtherwiseSomeNewUsefulCardFromPitInHandOtherwiseNil
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.MovesSelectionStrategy.zeroCardsInHandOtherwiseMinimumCardsCountInHand
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.MovesSelectionStrategy.burracoitaTakenSmallStockEventaullyWithBurracoAndWinningCloseIfPossibleOrWithLessCardsAsPossibleInMyHand

/** Picks the branch to play. */
class AutomaticMovesSelector {
    /**
     * The best branch by strategy, or null when none is acceptable: an empty hand first, then the
     * fewest cards or the fewest points left in hand, as the strategy names; ties go to the branch
     * generated first.
     */
    fun selectMovesToBeExecuted(
        movesGeneratorResults: List<GeneratorData>,
        settings: GeneratorConfiguration,
        cardsPointsDetectorAdapter: CardPointsDetectorAdapter,
        strengthTuner: GeneratorStrengthTunerProtocol,
        strategy: MovesSelectionStrategy,
    ): GeneratorData? {
        fun points(data: GeneratorData) = CardPointsDetector(cardsPointsDetectorAdapter, data.pack).points(data.playerHand.cards)
        val byCount = strategy in listOf(zeroCardsInHandOtherwiseMinimumCardsCountInHand,
            zeroCardsInHandOtherwiseConcreteMovesWithMinimumCardsCountInHandOtherwiseSomeNewUsefulCardFromPitInHandOtherwiseNil,
            burracoitaTakenSmallStockEventaullyWithBurracoAndWinningCloseIfPossibleOrWithLessCardsAsPossibleInMyHand)
        return movesGeneratorResults.firstOrNull { it.playerHand.cards.isEmpty() }
            ?: if (byCount) movesGeneratorResults.minWithOrNull(compareBy({ it.playerHand.cards.size }, { points(it) }))
            else movesGeneratorResults.minWithOrNull(compareBy({ points(it) }, { it.playerHand.cards.size }))
    }
}
