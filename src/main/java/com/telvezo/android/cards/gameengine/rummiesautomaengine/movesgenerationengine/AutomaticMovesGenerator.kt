package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.MeldsGeneratorOperations
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.DiscardCardToPitMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.PassTurnToNextPlayerMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromPitMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromStockMove
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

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
        CoroutineScope(Dispatchers.Default).launch { completion(run(data, settings, strengthTuner, flowName)) }
    }

    /**
     * The finished branches of the flow: each lays cards from the hand and passes. The pit flows take
     * their card first and end with the discard the rules ask for. None when no card can be laid: the
     * adapter then draws.
     */
    private fun run(data: GeneratorData, settings: GeneratorConfiguration, strengthTuner: GeneratorStrengthTunerProtocol, flowName: String): List<GeneratorData> {
        val operations = MeldsGeneratorOperations(strengthTuner.canAttach(settings.automaStrength), strengthTuner.canRearrange(settings.automaStrength))
        val input = data.deepClone()
        if (flowName.endsWith("TakeCardFromStock") || flowName.endsWith("TakeFullPit") || flowName.endsWith("TakeCardFromPit")) {
            val taken = if (flowName.endsWith("TakeCardFromStock")) input.stock.cards.take(1) else input.pit.cards.takeLast(if (flowName.endsWith("TakeFullPit")) input.pit.cards.size else 1)
            if (taken.isEmpty()) return emptyList()
            taken.forEach { input.stock.remove(it.uid); input.pit.remove(it.uid); input.playerHand.add(it) }
            input.generatedMoves.add(if (flowName.endsWith("TakeCardFromStock")) TakeCardFromStockMove(taken) else TakeCardFromPitMove(taken))
            return operations.play(input).mapNotNull { branch ->
                // The discard: the card worth most points of those left, if any is left.
                val discarded = branch.playerHand.cards.maxByOrNull { CCard(it.uid).points }
                discarded?.let { branch.playerHand.remove(it.uid); branch.generatedMoves.add(DiscardCardToPitMove(it.uid, 0)) }
                if (discarded == null && settings.closingRequiresHavingDiscardedACard) null else branch.also { it.generatedMoves.add(PassTurnToNextPlayerMove()) }
            }
        }
        return operations.play(input).filter { it.playerHand.cards.size < data.playerHand.cards.size }
            .onEach { it.generatedMoves.add(PassTurnToNextPlayerMove()) }
    }

    fun allCardsInHandWithoutTakingCardsFromDeckOrDiscardPileCanBeUsedToCreateNewMelds(data: GeneratorData, settings: GeneratorConfiguration): Boolean =
        MeldsGeneratorOperations(false, false).partition(data.playerHand.cards.map { it.uid }) != null

    fun allCardsInHandPlusTheOnlyCardPresentInDiscardPileCanBeUsedToCreateNewMelds(data: GeneratorData, settings: GeneratorConfiguration): Boolean =
        data.pit.cards.size == 1 && MeldsGeneratorOperations(false, false).partition((data.playerHand.cards + data.pit.cards).map { it.uid }) != null
}
