/*
 * Holds the rules of one game and the automatic player's situation for one turn, which the
 * generator operations and GeneratorDataAnalyzer read as settings. Most arguments are kept as
 * read-only properties under their own names. Three are kept only under the other names below.
 * discardStrategyHint is worked out from two of the others on each read, and no property can be
 * reassigned after construction.
 */
package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPlayerStrength
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.DiscardCardToDiscardPileGeneratorOperation.UIDSSet

/**
 * The rules and the situation the generator works with. Each adapter builds it in its own
 * buildGeneratorConfiguration function by calling this constructor (positionally; Pinnacola's by
 * argument names).
 */
class GeneratorConfiguration(
    val hasDiscardPile: Boolean,
    val drawCardEndTurnImmediately: Boolean,
    val automaStrength: EPlayerStrength,
    val playedTurn: Int,
    val minimumCountOfTurnOfTableNecessaryToClose: Int,
    val admittedMeldsConfiguration: AdmittedMeldsConfiguration,
    val minimumPointsForOpening: Int,
    val attachingCardsToExistingMeldsIsForbiddenBeforeOpening: Boolean,
    val jokerTakingFromExistingMeldsIsForbiddenBeforeOpening: Boolean,
    val closingRequiresHavingDiscardedACard: Boolean,
    requiredDiscardsCountForClosing: Int,
    val openingAndClosingAtSameTurnIsMandatory: Boolean,
    val openingAndClosingAtSameTurnIsForbidden: Boolean,
    val permitCloseWithoutPointsForOpening: Boolean,
    val useImmediatelyJokerInTheCurrentCombination: Boolean,
    val extraConditionToPermitClose: ExtraConditionToPermitClose,
    val minimumNumberOfCardsInSequenceToClose: Int,
    usageOfCardTakenFromPitToCloseTableDuringTheCurrentTurn: CardTakenFromDiscardPileUsage,
    val canTakeTheOnlyCardInTheDiscardPileWithoutUsingIt: Boolean,
    val discardMode: AttachingCardDiscardMode,
    val discardedJokerLocksDiscardPile: Boolean,
    val canTakeMoreThanOneCardFromDiscardPile: Boolean,
    val mustTakeAllCardsOrNoneFromDiscardPile: Boolean,
    val useDiscardPileToRebuildEmptyStock: Boolean,
    val discardPileIsShuffledWhenRebuildingStock: Boolean,
    val adversairesOpeningStatus: AdversairesOpeningStatus,
    automaOpeningStatus: PlayerOpeningStatus,
    val canCreateMoreThanOneMeldAtATime: Boolean,
    val cardsSetsThatCanBeFilteredDuringDiscardOperationExecution: Map<EPlayerStrength, List<UIDSSet>>?,
    val isAManipulationRummyGame: Boolean,
    val hasTeams: Boolean,
    val discardingTouchedCardTakenFromTheDiscardPileUndosToTurnBegin: Boolean,
    val currentPlayerTableLocation: CPlayerGameTablePosition,
    val isClockwise: Boolean,
    val playersCount: Int,
    val canReplaceAndMoveJokerOrPinellaInItsMeld: Boolean,
    /** true ascending, false descending, null either. */
    val sequenceOrientationAscendingElseDescendingOrFreeIfOptional: Boolean?,
    val stupidMovesDetector: StupidMovesDetector,
) {
    /** Hand size the automatic player avoids being left with after a discard; 0 or less disables it. */
    val numberOfCardsToBeAvoidedInHandAfterDiscard: Int = requiredDiscardsCountForClosing

    // Kept under this name only: there is no property named after the constructor argument, so
    // callers read the usage here.
    val cardTakenFromDiscardPileUsage: CardTakenFromDiscardPileUsage = usageOfCardTakenFromPitToCloseTableDuringTheCurrentTurn

    // Fixed for the whole turn. GeneratorDataAnalyzer.alreadyOpened adds the branch's own
    // CreateNewMeldMove to it, and the opening-points check in
    // failedToPassFinalChecksBeforePassingTurnToTheNextPlayer applies only when this is not
    // alreadyOpened.
    val playerOpeningStatusBeforeTurnBegins: PlayerOpeningStatus = automaOpeningStatus

    // Computed on each read from hasDiscardPile and minimumPointsForOpening, and the first
    // matching case wins. So with no discard pile and a minimum of 40, the hint is still
    // notAvailableForThisGame.
    val discardStrategyHint: DiscardStrategyHint
        get() = when {
            !hasDiscardPile -> DiscardStrategyHint.notAvailableForThisGame
            // Only a positive minimum counts as mandatory; 0 or a negative value falls to the
            // optional case.
            minimumPointsForOpening > 0 -> DiscardStrategyHint.mandatoryOpeningWithMinimumScoreRequired
            else -> DiscardStrategyHint.optionalOpeningNoMinimumScoreToOpenRequired
        }
}
