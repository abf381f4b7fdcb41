package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** Runs a named flow of generator operations and calls back with every finished branch. */
class AutomaticMovesGenerator {
    fun generateMoves(
        data: GeneratorData,
        settings: GeneratorConfiguration,
        cardsPointsDetectorAdapter: CardPointsDetectorAdapter,
        strengthTuner: GeneratorStrengthTunerProtocol,
        flowName: String,
        completion: (List<GeneratorData>) -> Unit,
    ) {
        generateMoves(data, settings, cardsPointsDetectorAdapter, strengthTuner, flowName, null, completion)
    }

    fun generateMoves(
        data: GeneratorData,
        settings: GeneratorConfiguration,
        cardsPointsDetectorAdapter: CardPointsDetectorAdapter,
        strengthTuner: GeneratorStrengthTunerProtocol,
        flowName: String,
        subflowName: String?,
        completion: (List<GeneratorData>) -> Unit,
    ) {
        TODO("automa")
    }

    fun allCardsInHandWithoutTakingCardsFromDeckOrDiscardPileCanBeUsedToCreateNewMelds(data: GeneratorData, settings: GeneratorConfiguration): Boolean = TODO("automa")

    fun allCardsInHandPlusTheOnlyCardPresentInDiscardPileCanBeUsedToCreateNewMelds(data: GeneratorData, settings: GeneratorConfiguration): Boolean = TODO("automa")
}
