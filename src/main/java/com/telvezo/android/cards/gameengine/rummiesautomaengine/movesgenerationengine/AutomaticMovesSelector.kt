package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** Picks the branch to play. */
class AutomaticMovesSelector {
    /** The best branch by strategy, or null when none is acceptable. */
    fun selectMovesToBeExecuted(
        movesGeneratorResults: List<GeneratorData>,
        settings: GeneratorConfiguration,
        cardsPointsDetectorAdapter: CardPointsDetectorAdapter,
        strengthTuner: GeneratorStrengthTunerProtocol,
        strategy: MovesSelectionStrategy,
    ): GeneratorData? = TODO("automa")
}
