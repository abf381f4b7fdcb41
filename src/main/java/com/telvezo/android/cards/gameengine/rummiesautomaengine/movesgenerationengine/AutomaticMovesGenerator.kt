/*
 * generateMoves queues a flow on a single daemon worker thread. There, run deep-clones the input
 * and, depending on the suffix of the flow name, first moves cards from the stock or the pit into
 * the hand. It then expands branches with MeldsGeneratorOperations, and in take flows it adds a
 * discard to each branch through DiscardCardToDiscardPileGeneratorOperation. Every branch that is
 * kept ends with PassTurnToNextPlayerMove, and completion receives the whole list on the worker
 * thread. The two check methods test whether the hand, alone or with the single pit card, splits
 * entirely into new melds.
 */
package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.DiscardCardToDiscardPileGeneratorOperation
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.GeneratorOperationCanBeProcessed
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.MeldsGeneratorOperations
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.PassTurnToNextPlayerMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromPitMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromStockMove
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

/** Runs a named flow of generator operations and calls back with every finished branch. */
class AutomaticMovesGenerator {
    /**
     * Same as the full overload with subflowName set to null.
     */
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

    /**
     * Returns at once; completion runs later on the worker thread, not on the caller's.
     */
    fun generateMoves(
        data: GeneratorData,
        settings: GeneratorConfiguration,
        cardsPointsDetectorAdapter: CardPointsDetectorAdapter,
        strengthTuner: GeneratorStrengthTunerProtocol,
        flowName: String,
        subflowName: String?,
        completion: (List<GeneratorData>) -> Unit,
    ) {
        // Every call is dispatched onto the one worker thread, so the code of two generations
        // never runs in parallel.
        CoroutineScope(worker).launch { completion(run(data, settings, cardsPointsDetectorAdapter, strengthTuner, flowName, subflowName)) }
    }

    /**
     * The worker is shared by every AutomaticMovesGenerator instance.
     */
    companion object {
        /** The thread the automatic players' generations run on, one after the other. */
        internal val worker = Executors.newSingleThreadExecutor { Thread(it, "automa").apply { isDaemon = true } }.asCoroutineDispatcher()
    }

    /**
     * The finished branches of the flow: each lays cards from the hand and passes. The pit flows take
     * their card first and end with the discard DiscardCardToDiscardPileGeneratorOperation chooses; a
     * branch that can't discard is dropped, unless its hand is empty and closing needs no discard.
     * None when no card can be laid: the adapter then draws.
     */
    private suspend fun run(data: GeneratorData, settings: GeneratorConfiguration, cardsPointsDetectorAdapter: CardPointsDetectorAdapter,
                            strengthTuner: GeneratorStrengthTunerProtocol, flowName: String, subflowName: String?): List<GeneratorData> {
        // The tuner decides from settings.automaStrength whether branches may attach cards to
        // table melds and whether they may rearrange them.
        val operations = MeldsGeneratorOperations(strengthTuner.canAttach(settings.automaStrength), strengthTuner.canRearrange(settings.automaStrength))
        // Moving cards into the hand changes only the clone; data keeps the original hand size,
        // which the filter below compares against.
        val input = data.deepClone()
        // The kind of flow is chosen by the name's suffix; any other name lays cards from the
        // current hand without taking any.
        if (flowName.endsWith("TakeCardFromStock") || flowName.endsWith("TakeFullPit") || flowName.endsWith("TakeCardFromPit")) {
            // The stock flow takes the first stock card. With pit [a, b, c], TakeCardFromPit takes
            // [c] and TakeFullPit takes [a, b, c].
            val taken = if (flowName.endsWith("TakeCardFromStock")) input.stock.cards.take(1) else input.pit.cards.takeLast(if (flowName.endsWith("TakeFullPit")) input.pit.cards.size else 1)
            // An empty stock or pit gives no branches at all.
            if (taken.isEmpty()) return emptyList()
            // Each uid is removed from both the stock and the pit; removing a uid that a deck does
            // not hold changes nothing there.
            taken.forEach { input.stock.remove(it.uid); input.pit.remove(it.uid); input.playerHand.add(it) }
            input.generatedMoves.add(if (flowName.endsWith("TakeCardFromStock")) TakeCardFromStockMove(taken) else TakeCardFromPitMove(taken))
            // One start time is shared by every discard operation of this flow.
            val startTime = System.currentTimeMillis()
            return operations.play(input).mapNotNull { branch ->
                val collector = ResultCollectorEndOperation()
                val discard = DiscardCardToDiscardPileGeneratorOperation(branch, settings, MeldsChecker(), cardsPointsDetectorAdapter, strengthTuner,
                    ConcreteGeneratorExecutionFlow(), collector, "DiscardCardToDiscardPileGeneratorOperation", 1, flowName, false, startTime, false, flowName, subflowName)
                // If the operation refuses the input, the collector stays empty. For example, a
                // branch with an empty hand is still kept, ending with only a pass, when
                // closingRequiresHavingDiscardedACard is false.
                if (discard.inputCanBeProcessed(currentCoroutineContext().isActive) == GeneratorOperationCanBeProcessed.yes) discard.generate()
                (collector.results.firstOrNull() ?: branch.takeIf { it.playerHand.cards.isEmpty() && !settings.closingRequiresHavingDiscardedACard })
                    ?.also { it.generatedMoves.add(PassTurnToNextPlayerMove()) }
            }
        }
        // Keeps only branches that laid at least one card: with 9 cards in the original hand, a
        // branch still holding 9 is dropped.
        return operations.play(input).filter { it.playerHand.cards.size < data.playerHand.cards.size }
            .onEach { it.generatedMoves.add(PassTurnToNextPlayerMove()) }
    }

    /**
     * Attaching and rearranging are both off here, so the result is true only when partition
     * returns non-null for the hand's uids alone.
     */
    fun allCardsInHandWithoutTakingCardsFromDeckOrDiscardPileCanBeUsedToCreateNewMelds(data: GeneratorData, settings: GeneratorConfiguration): Boolean =
        MeldsGeneratorOperations(false, false).partition(data.playerHand.cards.map { it.uid }) != null

    /**
     * With no pit card, or with two or more, the result is false without any partition being
     * attempted.
     */
    fun allCardsInHandPlusTheOnlyCardPresentInDiscardPileCanBeUsedToCreateNewMelds(data: GeneratorData, settings: GeneratorConfiguration): Boolean =
        data.pit.cards.size == 1 && MeldsGeneratorOperations(false, false).partition((data.playerHand.cards + data.pit.cards).map { it.uid }) != null
}
