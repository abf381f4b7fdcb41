package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators

import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardPointsDetector
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardPointsDetectorAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.ConcreteGeneratorExecutionFlow
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorConfiguration
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorData
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorDataAnalyzer
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorStrengthTunerProtocol
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.ResultCollectorEndOperation

/**
 * One step of a generator flow: it applies a move to its input branch and hands on the branches it
 * makes. depth and depthUUID place it in the flow's tree; the time budget starts at
 * generateMovesStartTime.
 */
abstract class AbstractGeneratorOperation(
    val input: GeneratorData,
    val settings: GeneratorConfiguration,
    val meldsChecker: MeldsChecker,
    val cardsPointsDetectorAdapter: CardPointsDetectorAdapter,
    val generatorStrengthTuner: GeneratorStrengthTunerProtocol,
    val concreteGeneratorExecutionFlow: ConcreteGeneratorExecutionFlow,
    val resultCollector: ResultCollectorEndOperation,
    val debugConcreteGenerationClassName: String,
    val depth: Int,
    val depthUUID: String,
    val timeoutLimited: Boolean,
    val generateMovesStartTime: Long,
    val resetsGenerateMovesStartTimeOnItsSons: Boolean,
    val flowDefinitionName: String,
    val subflowDefinitionName: String?,
) {
    val generatorDataAnalyzer = GeneratorDataAnalyzer(settings)

    val cardsPointsDetector = CardPointsDetector(cardsPointsDetectorAdapter, input.pack)

    /** The input as repaired by GeneratorDataFixer. */
    var fixedInput: GeneratorData? = null

    abstract suspend fun generate()

    abstract fun inputCanBeProcessed(isActive: Boolean): GeneratorOperationCanBeProcessed

    /** Hands a branch this operation made to the rest of the flow. */
    fun addGeneratorDataResult(data: GeneratorData) {
        synchronized(resultCollector) { resultCollector.results += data }
    }

    fun stopProcessingBecauseTimeExhaustedAndAtLeastOneExectuionFlowWasCompleted(): Boolean =
        timeoutLimited && System.currentTimeMillis() - generateMovesStartTime > 10_000L && resultCollector.results.isNotEmpty()
}
