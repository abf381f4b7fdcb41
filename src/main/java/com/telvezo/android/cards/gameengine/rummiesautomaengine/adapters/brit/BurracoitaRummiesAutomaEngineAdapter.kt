/*
 * Plans and runs the computer player's turn in a Burraco-style rummy game. generaMosseDaEffettuare
 * builds a GeneratorConfiguration, an analyzer and the input GeneratorData, then calls
 * detectFlowExecutionFlags to decide whether the first attempt takes the whole discard pile or
 * draws from the stock. Each attempt runs an AutomaticMovesGenerator, drops the results the
 * configuration's stupid-moves detector rejects, and passes the rest to selectMoves. selectMoves
 * picks a MovesSelectionStrategy from whether the team has taken the small stock and played a
 * burraco, and for discard-pile attempts keeps only results that
 * wasItWorthToGenerateThisResultByTakingFromTheDiscardPile accepts. Failed attempts fall back in
 * turn to the pile flow, then the stock flow, then a forced take-and-discard, and only after that
 * to onmFatalError, while the inherited cancelled flag is polled around the generation.
 */
package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.brit

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition
import com.telvezo.android.cards.gameengine.meldsutils.RummiesAutomaEngineAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPlayerStrength
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.MeldsGeneratorProfiler
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.meldgenDebug
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.meldgenDebugEnd
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.meldgenDebugMessage
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.meldgenDebugStart
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.saveInputData
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AttachingCardDiscardMode
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AutomaticMovesGenerator
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AutomaticMovesSelector
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardPointsDetector
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardPointsDetectorAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardTakenFromDiscardPileUsage
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.ExtraConditionToPermitClose
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorConfiguration
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorData
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorDataAnalyzer
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorDataFactory
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorStrengthTunerProtocol
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.MovesSelectionStrategy
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.DiscardCardToDiscardPileGeneratorOperation.UIDSSet
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.DiscardCardToPitMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.PassTurnToNextPlayerMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromPitMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromStockMove
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.burracoitaIncreaseMyPointsTillOtherTeamHasnNotTakenSmallStockNorPlacedABuracoEnabled
import com.telvezo.android.cards.startupmanager.modules.settings.model.canAttachCardToExistingMeldOnlyIfAlreadyOpened
import com.telvezo.android.cards.startupmanager.modules.settings.model.canCloseInOneShotWithLessThanMinimumPointsToOpen
import com.telvezo.android.cards.startupmanager.modules.settings.model.canReplaceAndMoveJokerOrPinellaInItsMeld
import com.telvezo.android.cards.startupmanager.modules.settings.model.canTakeJokerFromExistingMeldOnlyIfAlreadyOpened
import com.telvezo.android.cards.startupmanager.modules.settings.model.canTakeMoreThanOneCardFromDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.canTakeTheOnlyCardInTheDiscardPileWithoutUsingIt
import com.telvezo.android.cards.startupmanager.modules.settings.model.discardPileIsShuffledWhenRebuildingStock
import com.telvezo.android.cards.startupmanager.modules.settings.model.discardedJokerLocksDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.discardingTouchedCardTakenFromTheDiscardPileUndosToTurnBegin
import com.telvezo.android.cards.startupmanager.modules.settings.model.eastWestTeamBurracoVsSmallStockPriority
import com.telvezo.android.cards.startupmanager.modules.settings.model.eastWestTeamDiscardPileCatcher
import com.telvezo.android.cards.startupmanager.modules.settings.model.eastWestTeamWhoTakesSmallStock
import com.telvezo.android.cards.startupmanager.modules.settings.model.forbiddenToOpenAndCloseInOneShot
import com.telvezo.android.cards.startupmanager.modules.settings.model.hasDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.hasTeams
import com.telvezo.android.cards.startupmanager.modules.settings.model.isAManipulationRummyGame
import com.telvezo.android.cards.startupmanager.modules.settings.model.mandatoryDiscardCardToClose
import com.telvezo.android.cards.startupmanager.modules.settings.model.mandatoryToOpenAndCloseInOneShot
import com.telvezo.android.cards.startupmanager.modules.settings.model.minimumCountOfTurnOfTableNecessaryToClose
import com.telvezo.android.cards.startupmanager.modules.settings.model.minimumPointsToOpen
import com.telvezo.android.cards.startupmanager.modules.settings.model.mustTakeAllCardsOrNoneFromDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.northSouthTeamBurracoVsSmallStockPriority
import com.telvezo.android.cards.startupmanager.modules.settings.model.northSouthTeamDiscardPileCatcher
import com.telvezo.android.cards.startupmanager.modules.settings.model.northSouthTeamWhoTakesSmallStock
import com.telvezo.android.cards.startupmanager.modules.settings.model.playInClockwiseOrder
import com.telvezo.android.cards.startupmanager.modules.settings.model.takingCardFromStockPassesTurnToNextPlayer
import com.telvezo.android.cards.startupmanager.modules.settings.model.admittedToCreateMoreThanOneMeldAtEachTurn
import com.telvezo.android.cards.startupmanager.modules.settings.model.useDiscardPileToRebuildEmptyStock
import com.telvezo.android.cards.startupmanager.modules.settings.model.useImmediatelyJokersTakenFromMeld
import com.telvezo.android.cards.utils.onmFatalError
import com.telvezo.android.cards.utils.RemoteEventLogger

/**
 * One playerObjectifChecker instance is shared by the stupid-moves detector built into each
 * configuration and by the discard-pile worth check, so both judge "near the objective" the same
 * way; the configuration, analyzer, input data and tuner are rebuilt on every
 * generaMosseDaEffettuare call.
 */
class BurracoitaRummiesAutomaEngineAdapter : RummiesAutomaEngineAdapter() {

    //region Dynamic And Private Instance Properties
    private val playerObjectifChecker = BurracoitaPlayerObjectifChecker()
    //endregion

    //region Exported Types
    class DetectFlowExecutionFlagsResult(val canTryByTakingFullDiscardPile: Boolean, val canTryByTakingOneCardFromDeck: Boolean, val takeSmallStockIfPossible: Boolean, val burracoVsSmallStockPriority: BurracoVsSmallStockPriority)

    /**
     * The priority strings are compared exactly with the team setting values read in
     * detectFlowExecutionFlags; selectMoves only looks at this value when the team has neither
     * taken the small stock nor played a burraco, and there free picks the same strategy as
     * firstSmallStockThenBurraco.
     */
    enum class BurracoVsSmallStockPriority(val priority: String) {
        firstBurracoThenSmallStock("firstBurracoThenSmallStock"), // 0
        firstSmallStockThenBurraco("firstSmallStockThenBurraco"), // 1
        free("free"); // 2

        companion object {
            fun fromString(value: String): BurracoVsSmallStockPriority {
                // The match is case-sensitive, and first throws NoSuchElementException when no
                // constant's priority equals value, so an unexpected settings string stops
                // detectFlowExecutionFlags instead of falling back to a default.
                return values().first { it.priority == value }
            }
        }
    }
    //endregion Exported Types

    //region AutomaEngineAdapter (override) functions
    //region Exported functions
    private fun detectFlowExecutionFlags(): DetectFlowExecutionFlagsResult {
        // 0. Dati di contesto
        val game = GameManager.getGame()
        // Works out two flow permissions, a small-stock permission and a priority for the current
        // player. The inputs are the settings of his partnership, which partner has played a meld
        // first and a check on the next player that can override the discard-pile permission;
        // generaMosseDaEffettuare branches on the result.
        val currentPlayer = game.currentPlayer

        //let me prepare some positions variables
        val burracoVsSmallStockPriority: BurracoVsSmallStockPriority
        // Both strings can hold "none", "whoPlayAMeldFirst", "whoPlayAMeldSecond" or a seat's
        // position string; any other value reaches the permissive else branches below.
        var discardPilePosition: String
        var takeSmallStockPosition: String
        // North and south read one group of settings and east and west another, so both seats of a
        // partnership follow identical rules.
        when (currentPlayer.gameTableLocation) {
            CPlayerGameTablePosition.south,
            CPlayerGameTablePosition.north -> {
                burracoVsSmallStockPriority = BurracoVsSmallStockPriority.fromString(Settings.northSouthTeamBurracoVsSmallStockPriority)
                discardPilePosition = Settings.northSouthTeamDiscardPileCatcher
                takeSmallStockPosition = Settings.northSouthTeamWhoTakesSmallStock
            }
            CPlayerGameTablePosition.east,
            CPlayerGameTablePosition.west -> {
                burracoVsSmallStockPriority = BurracoVsSmallStockPriority.fromString(Settings.eastWestTeamBurracoVsSmallStockPriority)
                discardPilePosition = Settings.eastWestTeamDiscardPileCatcher
                takeSmallStockPosition = Settings.eastWestTeamWhoTakesSmallStock
            }
        }

        //region Individuo solo se ho compagno e percui una squadra
        var canTryToTakeFullDiscardPilePreventively: Boolean
        var canTryToTakeOneCardFromDeckPreventively: Boolean
        var takeSmallStockIfPossible: Boolean
        // Only the first teammate returned is considered; with none the player is treated as alone
        // and is granted every permission.
        val teammate = game.currentPlayerTeamMates().firstOrNull()
        if (teammate != null) {
            //let me known some info of the current player team
            val team = game.currentPlayerTeam()
            //let me know what i can do

            //region Can i catch My Team the entire Discard Pile??
            when (discardPilePosition) {
                "none" -> {
                    canTryToTakeFullDiscardPilePreventively = true
                    canTryToTakeOneCardFromDeckPreventively = true
                }
                // Branches are tried in order, so "none" matches before any seat comparison.
                // Naming the current player's seat starts the pile flow only, and naming the
                // teammate's seat starts the stock flow only; the stock flow still runs as the
                // pile flow's fallback in generaMosseDaEffettuare.
                currentPlayer.gameTableLocation.position -> {
                    canTryToTakeFullDiscardPilePreventively = true
                    canTryToTakeOneCardFromDeckPreventively = false
                }
                teammate.gameTableLocation.position -> {
                    canTryToTakeFullDiscardPilePreventively = false
                    canTryToTakeOneCardFromDeckPreventively = true
                }
                "whoPlayAMeldFirst" -> {
                    // Example: the teammate played first and the current player did not. The first
                    // test is false and the second is false too because the teammate did play
                    // first, so the pile is forbidden and only the stock is tried; while neither
                    // has played first, both are allowed.
                    if (team.playedAMeldAsFirstInHisTeam(currentPlayer)) {
                        canTryToTakeFullDiscardPilePreventively = true
                        canTryToTakeOneCardFromDeckPreventively = false
                    } else if (!team.playedAMeldAsFirstInHisTeam(teammate)) {
                        canTryToTakeFullDiscardPilePreventively = true
                        canTryToTakeOneCardFromDeckPreventively = true
                    } else {
                        canTryToTakeFullDiscardPilePreventively = false
                        canTryToTakeOneCardFromDeckPreventively = true
                    }
                }
                "whoPlayAMeldSecond" -> {
                    // Mirror of the previous rule. The pile alone is allowed when the teammate
                    // played first, both are allowed while the current player has not played
                    // first, and only the stock remains when the current player played first and
                    // the teammate did not.
                    if (team.playedAMeldAsFirstInHisTeam(teammate)) {
                        canTryToTakeFullDiscardPilePreventively = true
                        canTryToTakeOneCardFromDeckPreventively = false
                    } else if (!team.playedAMeldAsFirstInHisTeam(currentPlayer)) {
                        canTryToTakeFullDiscardPilePreventively = true
                        canTryToTakeOneCardFromDeckPreventively = true
                    } else {
                        canTryToTakeFullDiscardPilePreventively = false
                        canTryToTakeOneCardFromDeckPreventively = true
                    }
                }
                else -> {
                    // An unrecognised setting value grants both attempts, as "none" does.
                    canTryToTakeFullDiscardPilePreventively = true
                    canTryToTakeOneCardFromDeckPreventively = true
                }
            }
            //endregion Can i catch My Team the entire Discard Pile??

            //region Can i catch My Team the TID??
            takeSmallStockIfPossible = when (takeSmallStockPosition) {
                "none" -> true
                // The small stock may be taken when the setting is "none" or names the current
                // player's seat; naming the teammate's seat denies it.
                currentPlayer.gameTableLocation.position -> true
                teammate.gameTableLocation.position -> {
                    false
                }
                "whoPlayAMeldFirst" -> { //read: "whoHasNotPlayedAMeldFirstYet"
                    // Yields true when the current player played first in his team, otherwise true
                    // only while the teammate has not; a teammate who already played first makes
                    // it false.
                    if (team.playedAMeldAsFirstInHisTeam(currentPlayer)) {
                        true
                    } else !team.playedAMeldAsFirstInHisTeam(teammate)
                }
                "whoPlayAMeldSecond" -> { //read: "whoHasNotPlayedAMeldSecondYet"
                    // Yields true when the teammate played first, otherwise true only while the
                    // current player has not played first; a current player who played first ahead
                    // of his teammate gets false.
                    if (team.playedAMeldAsFirstInHisTeam(teammate)) {
                        true
                    } else !team.playedAMeldAsFirstInHisTeam(currentPlayer)
                }
                else -> true
            }
            //endregion Can i catch My Team the TID??
        } else {
            //I am alone...
            takeSmallStockIfPossible = true
            // With no teammate, every permission is granted.
            canTryToTakeFullDiscardPilePreventively = true
            canTryToTakeOneCardFromDeckPreventively = true
        }
        //endregion Individuo solo se ho compagno e percui una squadra

        //region Se il giocatore successivo ha 2 o 5 carte in mano, provo il pozzo solo se posso attaccarne una carta ai miei giochi
        val currentPlayerStrength = EPlayerStrength(currentPlayer.strength(game))
        // getEventualNextPlayer can return null, and then the override below is skipped.
        val lastHandPlayer = game.getEventualNextPlayer()
        // The override applies only when currentPlayerStrength.isMediumOrStrong() is true and the
        // next player holds exactly 2 or 5 cards, and then only if that player's team has not
        // taken the small stock. It replaces whatever the team rules decided for both flow flags.
        if ((lastHandPlayer != null) &&
                currentPlayerStrength.isMediumOrStrong() &&
                ((lastHandPlayer.hand.size == 2) || (lastHandPlayer.hand.cards.size == 5))) {
            val playerTeam = game.playerTeam(lastHandPlayer)
            if (!(playerTeam.smallStockWasTakenInOnePlayerHand())) {
                var test = false
                // Scans every discard-pile card against each current-team meld that is not a
                // burraco of any kind. The first card attachable by reordering, by moving an
                // external joker or pinella, or by replacing and moving one in its meld ends the
                // search.
                for (aCarta in game.discardPile.cards) {
                    for (aMeld in game.currentPlayerTeamMelds().filter { !(it.isBurracoOfAnyKind()) }) {
                        if (aMeld.canAttachReorderingMeld(aCarta) ||
                                aMeld.canAttachByMovingExternalJokerOrPinella(listOf(aCarta)).success ||
                                aMeld.canReplaceAndMoveJokerOrPinellaInItsMeld(listOf(aCarta)).success) {
                            test = true
                            break
                        }
                    }
                    // The inner break only leaves the meld loop; this check ends the card loop as
                    // well.
                    if (test) {
                        break
                    }
                }
                // Example: one pile card fits a team meld, so the pile is allowed and the stock
                // stays allowed. If no card fits, the pile is false and the stock true, and
                // generaMosseDaEffettuare goes straight to the stock flow even when the team rules
                // granted the pile.
                canTryToTakeFullDiscardPilePreventively = test
                canTryToTakeOneCardFromDeckPreventively = true
            }
        }
        //endregion Se il giocatore successivo ha 2 o 5 carte in mano, provo il pozzo solo se posso attaccarne una carta ai miei giochi

        return DetectFlowExecutionFlagsResult(
                canTryByTakingFullDiscardPile = canTryToTakeFullDiscardPilePreventively,
                canTryByTakingOneCardFromDeck = canTryToTakeOneCardFromDeckPreventively,
                takeSmallStockIfPossible = takeSmallStockIfPossible,
                burracoVsSmallStockPriority = burracoVsSmallStockPriority
        )
    }

    /**
     * The same inputData, configuration, points adapter, tuner and analyzer are reused by every
     * fallback attempt, so each flow starts from the same position. The caller's completion is
     * passed down unchanged and is reached only through executeSelectedMoves.
     */
    override fun generaMosseDaEffettuare(completion: (movesToExecute: List<CPlayerMove>) -> Unit) {
        //Applico il Profiler
        MeldsGeneratorProfiler.shared.setup()

        //configuro la configuration
        val cardsPointsDetectorAdapter = BurracoitaCardsPointsDetectorAdapter()
        // The points adapter is passed both into the configuration and, separately, into every
        // attempt and into the stupid-move filter's CardPointsDetector.
        val generatorConfiguration =
                buildGeneratorConfiguration(
                        cardPointsDetectorAdapter = cardsPointsDetectorAdapter,
                        playerObjectifChecker = this.playerObjectifChecker
                )

        //configuro l'Analyzer
        val generatorDataAnalyzer = GeneratorDataAnalyzer(settings = generatorConfiguration)

        // Costruisco i dati di input per il Generatore di Mosse
        val inputData = GeneratorDataFactory.buildInputData(
                generatorDataAnalyzer = generatorDataAnalyzer
        )

        //configuro il Tuner
        val generatorStrengthTuner = BurracoitaGeneratorStrengthTuner()

        //Effettuo Un primo Debug
        meldgenDebugStart("BurracoitaRummiesAutomaEngineAdapter  #${Throwable().stackTrace[0].methodName}")
        // Throwable().stackTrace[0].methodName yields the name of the enclosing method, used to
        // label the debug block. The input data is dumped and saved as generatorData.json before
        // any generation.
        meldgenDebug(inputData)
        saveInputData(inputData, "generatorData.json")

        //determino il flusso di esecuzione
        val flowExecutionFlags = detectFlowExecutionFlags()

        // The first true flag wins. When both are true, the chain is pile flow, then stock flow,
        // then the forced final solution; with only the stock flag, it is stock flow, then the
        // final solution.
        when {
            flowExecutionFlags.canTryByTakingFullDiscardPile -> {
                // PRIMO TENTATIVO, tento di pescare tutto il pozzo, poi dal mazzo
                generaEdEseguiMosse(
                        inputData = inputData,
                        settings = generatorConfiguration,
                        cardPointsDetectorAdapter = cardsPointsDetectorAdapter,
                        generatorStrengthTuner = generatorStrengthTuner,
                        takeCardsFromDiscardPileElseFromStock = true,
                        burracoVsSmallStockPriority = flowExecutionFlags.burracoVsSmallStockPriority,
                        generatorDataAnalyzer = generatorDataAnalyzer,
                        movesGeneratedCompletion = completion,
                        noMovesGeneratedCompletion = {
                            generaEdEseguiMosse(
                                    inputData = inputData,
                                    settings = generatorConfiguration,
                                    cardPointsDetectorAdapter = cardsPointsDetectorAdapter,
                                    generatorStrengthTuner = generatorStrengthTuner,
                                    takeCardsFromDiscardPileElseFromStock = false,
                                    burracoVsSmallStockPriority = flowExecutionFlags.burracoVsSmallStockPriority,
                                    generatorDataAnalyzer = generatorDataAnalyzer,
                                    movesGeneratedCompletion = completion,
                                    noMovesGeneratedCompletion = {
                                        noMovesGeneratedFinalSolution(
                                                inputData = inputData,
                                                settings = generatorConfiguration,
                                                cardPointsDetectorAdapter = cardsPointsDetectorAdapter,
                                                generatorStrengthTuner = generatorStrengthTuner,
                                                movesGeneratedCompletion = completion,
                                                noMovesGeneratedCompletion = {
                                                    onmFatalError("E ora che faccio 1?")
                                                }
                                        )
                                    }
                            )
                        }
                )
            }
            flowExecutionFlags.canTryByTakingOneCardFromDeck -> {
                // PRIMO TENTATIVO, tento di pescare una carta dal mazzo e scartare
                generaEdEseguiMosse(
                        inputData = inputData,
                        settings = generatorConfiguration,
                        cardPointsDetectorAdapter = cardsPointsDetectorAdapter,
                        generatorStrengthTuner = generatorStrengthTuner,
                        takeCardsFromDiscardPileElseFromStock = false,
                        burracoVsSmallStockPriority = flowExecutionFlags.burracoVsSmallStockPriority,
                        generatorDataAnalyzer = generatorDataAnalyzer,
                        movesGeneratedCompletion = completion,
                        noMovesGeneratedCompletion = {
                            noMovesGeneratedFinalSolution(
                                    inputData = inputData,
                                    settings = generatorConfiguration,
                                    cardPointsDetectorAdapter = cardsPointsDetectorAdapter,
                                    generatorStrengthTuner = generatorStrengthTuner,
                                    movesGeneratedCompletion = completion,
                                    noMovesGeneratedCompletion = {
                                        onmFatalError("E ora che faccio 2?")
                                    }
                            )
                        }
                )
            }
            else -> {
                // Every assignment in detectFlowExecutionFlags sets at least one of the two flags
                // to true, so this path is reached only if those rules change.
                onmFatalError("Unknown Execution path: flowExecutionFlags.canTryByTakingFullDiscardPile=${flowExecutionFlags.canTryByTakingFullDiscardPile} flowExecutionFlags.canTryByTakingOneCardFromDeck)=${flowExecutionFlags.canTryByTakingOneCardFromDeck})")
            }
        }

        // This closes the debug block once the when has returned; if generateMoves delivers its
        // results later through the callback, the debug messages from that callback appear after
        // this marker.
        meldgenDebugEnd("BurracoitaAutoma  #${Throwable().stackTrace[0].methodName}")
    }

    /**
     * Runs one flow attempt and ends in exactly one of movesGeneratedCompletion, through
     * executeSelectedMoves, or noMovesGeneratedCompletion. The exception is cancellation seen on
     * entry or when the callback fires, in which case neither is called. A fresh
     * AutomaticMovesGenerator replaces movesGenerator on each attempt, so a fallback never reuses
     * the previous generator.
     */
    private fun generaEdEseguiMosse(inputData: GeneratorData,
                                    settings: GeneratorConfiguration,
                                    cardPointsDetectorAdapter: CardPointsDetectorAdapter,
                                    generatorStrengthTuner: GeneratorStrengthTunerProtocol,
                                    takeCardsFromDiscardPileElseFromStock: Boolean,
                                    burracoVsSmallStockPriority: BurracoVsSmallStockPriority,
                                    generatorDataAnalyzer: GeneratorDataAnalyzer,
                                    movesGeneratedCompletion: (movesToExecute: List<CPlayerMove>) -> Unit,
                                    noMovesGeneratedCompletion: () -> Unit) {
        //Annullo?
        if (cancelled) return

        //Genero la Prima Eventual Soluzione
        movesGenerator = AutomaticMovesGenerator()

        // Holds the flow-definition name handed to generateMoves, which picks the pile flow or the
        // stock flow.
        val flowDefinitionName: String
        // The pile attempt is abandoned through noMovesGeneratedCompletion, normally leading to
        // the stock flow, when the hand alone can already form new melds but the hand plus the
        // single discard-pile card cannot.
        if (takeCardsFromDiscardPileElseFromStock) {
            //se le carte in mano bastano da sole a creare nuovi giochi, ma non insieme all'unica carta del pozzo,
            //annullo e lascio che si peschi dal mazzo
            if (movesGenerator!!.allCardsInHandWithoutTakingCardsFromDeckOrDiscardPileCanBeUsedToCreateNewMelds(inputData, settings) &&
                    !(movesGenerator!!.allCardsInHandPlusTheOnlyCardPresentInDiscardPileCanBeUsedToCreateNewMelds(inputData, settings))) {
                //annullo
                noMovesGeneratedCompletion()
                //ritorno
                return
            }

            //genero TIKTAK sul pozzo
            flowDefinitionName = "BurracoitaFlowTakeFullPit"
        } else {
            //genero PRESA PESCA DAL MAZZO
            //==> Effettuo una Presa tradizionale pescando 1 singola carta dal MAZZO
            flowDefinitionName = "BurracoitaFlowTakeCardFromStock"
        }

        // Candidate branches arrive in the trailing lambda as a list of GeneratorData; each is
        // filtered by the stupid-moves detector before selection.
        movesGenerator!!.generateMoves(
                data = inputData,
                settings = settings,
                cardsPointsDetectorAdapter = cardPointsDetectorAdapter,
                strengthTuner = generatorStrengthTuner,
                flowName = flowDefinitionName
        ) { movesGeneratorResult ->

            //Annullo?
            if (cancelled) return@generateMoves

            //debug
            meldgenDebugMessage("BurracoitaAutoma ---- flow:${flowDefinitionName} ${movesGeneratorResult.size}) BRANCHES")

            //Filtro gli Stupidi
            val filteredResults = settings.stupidMovesDetector.filterAwayStupidResults(
                    movesGeneratorResults = movesGeneratorResult,
                    cardsPointsDetector = CardPointsDetector(adapter = cardPointsDetectorAdapter, pack = inputData.pack),
                    settings = settings,
                    generatorDataAnalyzer = generatorDataAnalyzer
            )

            //debug
            meldgenDebugMessage("BurracoitaAutoma ---- flow:${flowDefinitionName} FILTERED ${filteredResults.size} BRANCHES")

            // An empty filtered list and a null selection are treated the same way, as no moves,
            // and control passes to the next fallback.
            if (filteredResults.isEmpty()) {
                //FINITO! NO MOVES GENERATED
                noMovesGeneratedCompletion()
            } else {
                //Seleziono lo Scenario Prioritario
                val selectedBranch =
                        selectMoves(filteredResults,
                                takeCardsFromDiscardPileElseFromStock,
                                burracoVsSmallStockPriority,
                                settings,
                                cardPointsDetectorAdapter,
                                generatorStrengthTuner,
                                generatorDataAnalyzer)

                // The chosen branch's generatedMoves are what executeSelectedMoves runs and
                // delivers to the caller's completion.
                if (selectedBranch != null) {
                    // FINISHED!
                    // EXECUTE 3 MOVES
                    executeSelectedMoves(selectedBranch, movesGeneratedCompletion)

                } else {
                    //FINITO! NO MOVES GENERATED
                    noMovesGeneratedCompletion()
                }
            }
        }
    }

    /**
     * Emergency turn used after every flow has failed. It appends a take, a discard and a pass to
     * inputData.generatedMoves by hand and executes inputData itself. It does not check cancelled,
     * and the noMovesGeneratedCompletion parameter is not called on any path shown here.
     */
    fun noMovesGeneratedFinalSolution(inputData: GeneratorData,
                                      settings: GeneratorConfiguration,
                                      cardPointsDetectorAdapter: CardPointsDetectorAdapter,
                                      generatorStrengthTuner: GeneratorStrengthTunerProtocol,
                                      movesGeneratedCompletion: (movesToExecute: List<CPlayerMove>) -> Unit,
                                      noMovesGeneratedCompletion: () -> Nothing) {

        //LOG
        RemoteEventLogger.logEvent("BurracoitaAutoma.NO_MOVES_GENERATED!!!, WILL PROCEED TAKE AND DISCARD")

        //se il mazzo è terminato, prendo il pozzo e scarto una carta
        if (inputData.stock.cards.size == 0) {
            //se sono obblogato e ho il pozzo, me lo prendo
            if (settings.hasDiscardPile && (inputData.pit.cards.size > 0)) {
                // With an empty stock and a non-empty pile, an emergency move is built only when
                // mustTakeAllCardsOrNoneFromDiscardPile is set; otherwise onmFatalError is called,
                // as it also is when there is no pile or the pile is empty.
                if (!settings.mustTakeAllCardsOrNoneFromDiscardPile) onmFatalError("Impossibile To Generate Emergency Result 1")
                //me lo prendo tutto per forza
                val pitCards = inputData.pit.cards
                // Example: a pile of 3 cards is taken whole and its last card is discarded again.
                // With exactly one pile card, that card is kept and the hand's last card is
                // discarded instead; last() throws NoSuchElementException if the hand is empty.
                if (pitCards.size > 1) {
                    inputData.generatedMoves.add(TakeCardFromPitMove(discardedPileUIDS = pitCards))
                    inputData.generatedMoves.add(DiscardCardToPitMove(discardedCardUID = pitCards.last().uid))
                    inputData.generatedMoves.add(PassTurnToNextPlayerMove())
                } else {
                    inputData.generatedMoves.add(TakeCardFromPitMove(discardedPileUIDS = pitCards))
                    inputData.generatedMoves.add(DiscardCardToPitMove(discardedCardUID = inputData.playerHand.cards.last().uid))
                    inputData.generatedMoves.add(PassTurnToNextPlayerMove())
                }
            } else {
                onmFatalError("Impossibile To Generate Emergency Result 2")
            }
        } else {
            //pesco una carta
            val  firstCard = inputData.stock.cards.first()
            // The first stock card is drawn and discarded at once, so the hand ends the turn
            // unchanged.
            inputData.generatedMoves.add(TakeCardFromStockMove(cards = listOf(firstCard)))
            inputData.generatedMoves.add(DiscardCardToPitMove(discardedCardUID = firstCard.uid))
            inputData.generatedMoves.add(PassTurnToNextPlayerMove())
        }

        //EXECUTE 3 MOVES
        executeSelectedMoves(inputData, movesGeneratedCompletion)
    }

    /**
     * Returns the branch to execute, or null when cancelled or when no game is available;
     * generaEdEseguiMosse treats null as no moves. cardTakenFromDiscardPile is the flag telling
     * whether this is the pile flow.
     */
    private fun selectMoves(movesGeneratorResult: List<GeneratorData>,
                            cardTakenFromDiscardPile: Boolean,
                            burracoVsSmallStockPriority: BurracoVsSmallStockPriority,
                            settings: GeneratorConfiguration,
                            cardPointsDetectorAdapter: CardPointsDetectorAdapter,
                            generatorStrengthTuner: GeneratorStrengthTunerProtocol,
                            generatorDataAnalyzer: GeneratorDataAnalyzer): GeneratorData? {
        //Annullo?
        if (cancelled) return null

        //Effettuo un Debug
        meldgenDebugMessage("BurracoitaAutoma ---- GENERATES BRANCHES ----")
        // Dumps every generated branch before strategy selection and filtering.
        meldgenDebug(movesGeneratorResult)

        // The selector is created before the second cancellation check, so cancellation between
        // the two returns null without running it.
        val selector = AutomaticMovesSelector()

        //Annullo?
        if (cancelled) return null

        //Individuo la Strategia da Adottare
        val strategy: MovesSelectionStrategy
        // The game is fetched here rather than with getGame, so a missing game yields null instead
        // of failing.
        val game = GameManager.getEventualGame() ?: return null

        //self team small stock taken?
        val playerTeamTakedSmallStock = game.currentPlayerTeam().smallStockWasTakenInOnePlayerHand()
        //self team played already burraco?
        val playerTeamFirstBurracoAlreadyPlayed = game.teamMelds(game.currentPlayerTeam()).filter { it.isBurracoOfAnyKind() }.isNotEmpty()

        // Strategy table by team state. Small stock taken and burraco played leads to the
        // increase-points or zero-cards strategy; small stock only leads to playing a burraco;
        // burraco only leads to taking the small stock; neither leads to the configured priority.
        // These four branches cover every combination of the two booleans.
        if (playerTeamTakedSmallStock && playerTeamFirstBurracoAlreadyPlayed) {
            // Only the first other team found is checked for small stock and burracos.
            val otherPlayerTeam = game.otherTeams(game.currentPlayer).firstOrNull()

            // The increase-points strategy needs the setting enabled and an other team that has
            // neither taken its small stock nor played a burraco; every other case with both goals
            // met uses the zero-cards strategy.
            if (Settings.burracoitaIncreaseMyPointsTillOtherTeamHasnNotTakenSmallStockNorPlacedABuracoEnabled &&
                    (otherPlayerTeam != null) &&
                    !(otherPlayerTeam.smallStockWasTakenInOnePlayerHand())) {
                if (game.teamMelds(otherPlayerTeam).filter { it.isBurracoOfAnyKind() }.isEmpty()) {
                    //HO IL BURACO e HO PESCATO il PICCOLO, tuttavia l'altra squadra non ha ancora ne pescato il piccolo,
                    //ne ha fatto buraco, per cui cerco di maggiorare i miei punti
                    strategy = MovesSelectionStrategy.burracoitaIncreaseMyPointsTillOtherTeamHasnNotTakenSmallStockNorPlacedABuraco
                } else {
                    //HO IL BURACO
                    strategy = MovesSelectionStrategy.burracoitaZeroCardsInHandIfMyTeamIsWinningOtherwiseMaximumPointsForMyTeam
                }
            } else {
                //HO IL BURACO
                strategy = MovesSelectionStrategy.burracoitaZeroCardsInHandIfMyTeamIsWinningOtherwiseMaximumPointsForMyTeam
            }
        } else if (playerTeamTakedSmallStock && !(playerTeamFirstBurracoAlreadyPlayed)) {
            //HO IL PICCOLO, MA DEVO ANCORA FARE IL BURACO
            strategy = MovesSelectionStrategy.burracoitaPlayABurracoAndCloseIfPossibleOtherwiseMaximumPointsForMyTeam
        } else if (!(playerTeamTakedSmallStock) && playerTeamFirstBurracoAlreadyPlayed) {
            //HO IL BURACO, NON HO ANCORA IL PICCOLO
            strategy = MovesSelectionStrategy.burracoitaTakenSmallStockEventaullyWithBurracoAndWinningCloseIfPossibleOrWithLessCardsAsPossibleInMyHand
        } else if (!(playerTeamTakedSmallStock) && !(playerTeamFirstBurracoAlreadyPlayed)) {
            //NON HO NE BURACO NE PICCOLO
            strategy = when (burracoVsSmallStockPriority) {
                // A team with neither goal that puts the burraco first gets the strategy that
                // plays a burraco before chasing the small stock.
                BurracoVsSmallStockPriority.firstBurracoThenSmallStock -> MovesSelectionStrategy.burracoitaPlayABurracoEventuallyTakeSmallStockAndWinningCloseIfPossibleOtherwiseMaximumPointsForMyTeam
                // firstSmallStockThenBurraco and free both choose the small-stock-first strategy.
                BurracoVsSmallStockPriority.firstSmallStockThenBurraco -> MovesSelectionStrategy.burracoitaTakenSmallStockEventaullyWithBurracoAndWinningCloseIfPossibleOrWithLessCardsAsPossibleInMyHand
                else -> MovesSelectionStrategy.burracoitaTakenSmallStockEventaullyWithBurracoAndWinningCloseIfPossibleOrWithLessCardsAsPossibleInMyHand
            }
        } else {
            onmFatalError("Unexpected Execution Path")
        }

        //Se ci ho messo una carta del pozzo, effettuo dei controlli
        //in modo da controllare se valeva la pena usare l'intero pozzo
        var scenarios: List<GeneratorData>
        // For pile attempts, only results the worth check accepts reach the selector; stock
        // attempts pass every filtered result.
        if (cardTakenFromDiscardPile) {
            //seleziono solo i risultati per cui valeva la pena prendere il pozzo
            scenarios = movesGeneratorResult.filter {
                // The check is made separately for each candidate result, against the live game
                // state from before any move.
                wasItWorthToGenerateThisResultByTakingFromTheDiscardPile(
                        result = it,
                        generatorDataAnalyzer = generatorDataAnalyzer,
                        settings = settings)
            }
        } else {
            //tengo tutti i risultati
            scenarios = movesGeneratorResult
        }

        //Applico l'algoritmo di selezione sui risultati alla ricerca di Melds
        val selected = selector.selectMovesToBeExecuted(
                movesGeneratorResults = scenarios,
                settings = settings,
                cardsPointsDetectorAdapter = cardPointsDetectorAdapter,
                strengthTuner = generatorStrengthTuner,
                strategy = strategy)

        // Logs the chosen branch, or a marker when none was selected.
        meldgenDebugMessage("BurracoitaAutoma ---- SELECTED BRANCH ----")
        if (selected != null) {
            meldgenDebug(selected)
        } else {
            meldgenDebugMessage("no GeneratorData selected")
        }
        // A null here sends generaEdEseguiMosse to its noMovesGeneratedCompletion fallback.
        return selected
    }

    //endregion Exported functions
    //endregion AutomaEngineAdapter (override) functions

    //region Private Types
    private enum class WasItWorthToTakeFromDiscardPileType(var cardsCount: Int = 0) {
        /**
         * Reasons why taking from the discard pile paid off, collected per result by the worth
         * check. cardsCount is a var on the enum constant itself, so a count written for one
         * result stays on that single shared constant until the next write.
         */
        meldFieldModified,
        smallStockTaken,
        closingAndProbablyWinning,
        tookJokersOrPinellasInHand,
        tookCardsThatCanBeAttacchedToPlayerHand,
        tookCardsThatAreNearbyToCardsInPlayerHand,
        tookCardsThatCanBeAttacchedToNextPlayerHand,
        tookCardsThatAreNearbyToCardsInNextPlayerHand,
        tookCardsThatCanBeAttachedToMeldsOnGameField,
        tookTheOnlyUsefulCardInDiscardPile,
        tookTheTwoCardsInDiscardPileOneOfThemIsUsefulNextPlayerHasMoreThanTrheeCardsInHandAndIWasNotNearMyObjectif,
        tookTheThreeOrMoreCardsInDiscardPileIWasNotNearMyObjectifNorNextPlayerWasNearHisObjectif,
        tookTwoOrMoreCardsInJustOneCardHandWhileHisTeamAlreadyTookSmallStockButNotPlayedYetABurraco,
        createdCurrentPlayerTeamFirstBurraco,
        createdCurrentPlayerTeamAtLeastOneMoreBurraco;

        /**
         * Checked only when the discarded card's quality is negative; every constant in
         * givesGreatAdvantage is also in this set.
         */
        val givesAdvantage: Boolean
            get() {
                return when (this) {
                    meldFieldModified,
                    smallStockTaken,
                    tookJokersOrPinellasInHand,
                    closingAndProbablyWinning,
                    tookTwoOrMoreCardsInJustOneCardHandWhileHisTeamAlreadyTookSmallStockButNotPlayedYetABurraco -> true
                    createdCurrentPlayerTeamFirstBurraco -> true
                    createdCurrentPlayerTeamAtLeastOneMoreBurraco -> true
                    else -> false
                }
            }

        /**
         * Decides whether the collected reasons survive the near-objective checks in the worth
         * check; only these three constants qualify.
         */
        val givesGreatAdvantage: Boolean
            get() {
                return when (this) {
                    smallStockTaken,
                    closingAndProbablyWinning,
                    createdCurrentPlayerTeamFirstBurraco -> true
                    else -> false
                }
            }
    }
    //endregion Private Types

    //region Private functions
    private fun wasItWorthToGenerateThisResultByTakingFromTheDiscardPile(result: GeneratorData,
                                                                         generatorDataAnalyzer: GeneratorDataAnalyzer,
                                                                         settings: GeneratorConfiguration): Boolean {
        // Each reason is added at most once per call. The final answer depends only on whether the
        // list is non-empty and on which reasons it holds, so the order of additions does not
        // matter.
        val faGuadagnareQualcosaPerLaPropriaSquadra = mutableListOf<WasItWorthToTakeFromDiscardPileType>()

        //NB una volta tento di individuare i moves presi dal pozzo,
        //e le carte che vi erano ancora presenti,
        //permetto di individuare quelle che sono state prese.
        //N.B. la presa di una carta dal pozzo è vantaggiosa nei seguenti casi:
        //- quando la si attacca immediatamente a uno meld che ho in mano/in giocata
        //- quando è vicina a esserlo
        //- quando la si può usare per giacare successivamente
        //- quando la usa l'avversario successivo
        //- quando ci faccio un Burraco
        //- quando ho poche carte in mano
        //- quando io o l'avversario successivo siamo vicini all'obiettivo
        val eventualGame = GameManager.getEventualGame() ?: return false
        // A result without a DiscardCardToPitMove is rejected outright; only the first such move
        // is read. A null discardedCardQuality is taken as 0, which gets the lenient rule at the
        // end.
        val pitCard = result.generatedMoves.filterIsInstance<DiscardCardToPitMove>().firstOrNull()
        if (pitCard == null) return false

        //discardedCardUID
        val discardedCardUID = pitCard.discardedCardUID

        //discardedCardQuality
        val discardedCardQuality = pitCard.discardedCardQuality ?: 0

        //meldCardsCountBeforeMoving
        val playerTeamMeldsCardsCountBeforeMoving = eventualGame.currentPlayerTeamMelds().sumBy { it.cards.size }

        //playerTeamMeldsCardsCountAfterMoving
        val playerTeamMeldsCardsCountAfterMoving = result.playerTeamMelds.sumBy { it.cardsUIDS.size }

        //se in seguito al movimento aumenta il numero di carte presenti nei giochi della squadra
        if (playerTeamMeldsCardsCountAfterMoving > playerTeamMeldsCardsCountBeforeMoving) {
            // Example: the team's melds held 9 cards in the live game and 12 card UIDs in the
            // result, so the meld field counts as modified.
            faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.meldFieldModified)
        }

        //Ho fatto Burraco con almeno una carta del pozzo?
        val openedMeldsBeforeMoving = eventualGame.currentPlayerTeamMelds().filter { it.isBurracoOfAnyKind() }.size
        // The before count uses isBurracoOfAnyKind on the live melds and the after count uses
        // isBurraco(pack) on the result melds.
        val closedMeldsAfterMoving = result.playerTeamMelds.filter { it.isBurraco(result.pack) }.size
        // Example: going from 0 to 1 burraco records the first burraco.
        if (openedMeldsBeforeMoving == 0 && closedMeldsAfterMoving > 0) {
            //ho fatto il primo Burraco
            faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.createdCurrentPlayerTeamFirstBurraco)
        }
        // Example: going from 1 to 2 burracos records one more, while 2 to 2 records nothing.
        if (openedMeldsBeforeMoving > 0 && closedMeldsAfterMoving > openedMeldsBeforeMoving) {
            //ho fatto almeno un Burraco in più
            faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.createdCurrentPlayerTeamAtLeastOneMoreBurraco)
        }

        //Ho PESCATO il PICCOLO?
        val playerTeamIsNotTheSmallStockTaker = !(eventualGame.currentPlayerTeam().smallStockWasTakenInOnePlayerHand())
        // The small stock counts only when the team had not taken it in the live game and the
        // result reports it taken.
        val smallStockWillBeTakenInTheseMoves = result.playerTeamAlreadyTookSmallStock
        if (playerTeamIsNotTheSmallStockTaker && smallStockWillBeTakenInTheseMoves) {
            faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.smallStockTaken)
        }

        //Ho preso qualche Jolly o Pinella in mano?
        val inhandJokersOrPinellas = eventualGame.currentPlayer.hand.cards.filter { it.isJokerOrPinella() }
        // Compares joker or pinella cards in the live hand with those in the result hand, the
        // latter checked through result.pack.
        val hadvendoJokersOrPinellas = result.playerHand.cards.filter { result.pack.isJokerOrPinella(it.uid) }
        if (hadvendoJokersOrPinellas.count() > inhandJokersOrPinellas.count()) {
            // Example: 1 joker or pinella before and 3 after gives a cardsCount of 2.
            val cardsUseful = hadvendoJokersOrPinellas.count() - inhandJokersOrPinellas.count()
            WasItWorthToTakeFromDiscardPileType.tookJokersOrPinellasInHand.cardsCount = cardsUseful
            faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.tookJokersOrPinellasInHand)
        }

        //Stabilisco la definizione di carta Quasi Utilizzabile
        val cardsUIDSAncoraDisponibiliIndexed = generatorDataAnalyzer.cardUIDSAncoraDisponibiliIndexed(result)
        // Hand and pile UIDs both exclude the card the result discards. The remaining pile UIDs
        // are the cards judged as gained, and the hand is the one before the move.
        val uidsPresentiInMano = eventualGame.currentPlayer.hand.cards.map { it.uid }.filter { it != discardedCardUID }
        val uidsPresentiNelPozzoEffettivamenteConsiderabili = eventualGame.discardPile.cards.map { it.uid }.filter { it != discardedCardUID }

        //Ho Guadagnato qualche carta dal pozzo che poi sarà possibile accoppiare facilmente nella propria mano?
        val takedCardsAlmostAttachedToMeInMyHand = generatorDataAnalyzer.cercaCarteAccoppiabiliA4(
                uidsCarteDaConsiderare = uidsPresentiNelPozzoEffettivamenteConsiderabili,
                uidsCartePossedute = uidsPresentiInMano,
                uidsAncoraDisponibiliIndexed = cardsUIDSAncoraDisponibiliIndexed,
                data = result).count()

        // Counts gained pile cards that cercaCarteAccoppiabiliA4 pairs with the current hand.
        if (takedCardsAlmostAttachedToMeInMyHand > 0) {
            WasItWorthToTakeFromDiscardPileType.tookCardsThatCanBeAttacchedToPlayerHand.cardsCount = takedCardsAlmostAttachedToMeInMyHand
            faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.tookCardsThatCanBeAttacchedToPlayerHand)
        }

        // Same inputs, searched with cercaCarteDistantiUnaCartaDa4 for cards one card away from
        // combining with the hand.
        val takedCardsNearbyToMeInMyHand = generatorDataAnalyzer.cercaCarteDistantiUnaCartaDa4(
                uidsCarteDaConsiderare = uidsPresentiNelPozzoEffettivamenteConsiderabili,
                uidsCartePossedute = uidsPresentiInMano,
                uidsAncoraDisponibiliIndexed = cardsUIDSAncoraDisponibiliIndexed,
                data = result).count()
        if (takedCardsNearbyToMeInMyHand > 0) {
            WasItWorthToTakeFromDiscardPileType.tookCardsThatAreNearbyToCardsInPlayerHand.cardsCount = takedCardsNearbyToMeInMyHand
            faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.tookCardsThatAreNearbyToCardsInPlayerHand)
        }


        //Ho Guadagnato qualche carta dal pozzo che poi sarà possibile accoppiare nella mano del giocatore successivo?
        val carteProveninentiDalPozzoAncoraInManoAllAvversarioSuccessivo = generatorDataAnalyzer.carteProveninentiDalPozzoAncoraInManoAllAvversarioSuccessivo(result, settings)
        // Repeats both searches against the list
        // carteProveninentiDalPozzoAncoraInManoAllAvversarioSuccessivo returns for the next
        // adversary.
        val takedCardsAlmostAttachedToNextPlayerInHisHand = generatorDataAnalyzer.cercaCarteAccoppiabiliA4(
                uidsCarteDaConsiderare = uidsPresentiNelPozzoEffettivamenteConsiderabili,
                uidsCartePossedute = carteProveninentiDalPozzoAncoraInManoAllAvversarioSuccessivo,
                uidsAncoraDisponibiliIndexed = cardsUIDSAncoraDisponibiliIndexed,
                data = result).count()

        if (takedCardsAlmostAttachedToNextPlayerInHisHand > 0) {
            WasItWorthToTakeFromDiscardPileType.tookCardsThatCanBeAttacchedToNextPlayerHand.cardsCount = takedCardsAlmostAttachedToNextPlayerInHisHand
            faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.tookCardsThatCanBeAttacchedToNextPlayerHand)
        }

        val takedCardsNearbyToNextPlayerInHisHand = generatorDataAnalyzer.cercaCarteDistantiUnaCartaDa4(
                uidsCarteDaConsiderare = uidsPresentiNelPozzoEffettivamenteConsiderabili,
                uidsCartePossedute = carteProveninentiDalPozzoAncoraInManoAllAvversarioSuccessivo,
                uidsAncoraDisponibiliIndexed = cardsUIDSAncoraDisponibiliIndexed,
                data = result).count()
        if (takedCardsNearbyToNextPlayerInHisHand > 0) {
            WasItWorthToTakeFromDiscardPileType.tookCardsThatAreNearbyToCardsInNextPlayerHand.cardsCount = takedCardsNearbyToNextPlayerInHisHand
            faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.tookCardsThatAreNearbyToCardsInNextPlayerHand)
        }


        // Counts gained pile cards that carteChePossonoEssereAttaccateAGiochiSulCampo finds
        // attachable to melds on the field.
        val takedCardsAlmostAttachedToMeldsOnGameField = generatorDataAnalyzer.carteChePossonoEssereAttaccateAGiochiSulCampo(
                cards = result.pack.cards(uidsPresentiNelPozzoEffettivamenteConsiderabili),
                data = result).count()

        if (takedCardsAlmostAttachedToMeldsOnGameField > 0) {
            WasItWorthToTakeFromDiscardPileType.tookCardsThatCanBeAttachedToMeldsOnGameField.cardsCount = takedCardsAlmostAttachedToMeldsOnGameField
            faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.tookCardsThatCanBeAttachedToMeldsOnGameField)
        }

        //Il pozzo conteneva una sola carta ed era utile?
        if (eventualGame.discardPile.cards.size == 1 &&
                faGuadagnareQualcosaPerLaPropriaSquadra.isNotEmpty()) {
            // Added only when another reason was already found, so it cannot turn an empty list
            // into a pass, and it is not an advantage reason.
            faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.tookTheOnlyUsefulCardInDiscardPile)
        }

        // * il giocatore era rimasto con una carta sola prima della pesca?
        // * La squadra aveva già preso il piccolo?
        // * C'erano almeno 2 carte nel pozzo?
        if (eventualGame.currentPlayer.hand.size == 1 &&
                eventualGame.discardPile.cards.size > 1 &&
                eventualGame.currentPlayerTeam().smallStockWasTakenInOnePlayerHand()) {
            // This case needs a one-card hand, a pile of at least 2 cards and a team that already
            // took the small stock. The reason, which gives advantage, is added only if the team
            // has no burraco yet.
            val playerTeamBurracoesCount = eventualGame.teamMelds(eventualGame.currentPlayerTeam()).filter { it.isBurracoOfAnyKind() }.size

            //la squadra non ha ancora fatto Burraco
            if (playerTeamBurracoesCount == 0) {
                faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.tookTwoOrMoreCardsInJustOneCardHandWhileHisTeamAlreadyTookSmallStockButNotPlayedYetABurraco)
            }
        }

        //se sono medio o forte ragiono con più precisione
        val currentPlayerStrength = currentPlayerStrength()
        // Medium and strong players get stricter rules. When they are near their own objective and
        // the pile has more than one card, the collected reasons are cleared unless one gives
        // great advantage.
        if (currentPlayerStrength.isMediumOrStrong()) {

            //il pozzo conteneva 2 carte e almeno una era utile?
            if ((eventualGame.discardPile.cards.size == 2) &&
                    faGuadagnareQualcosaPerLaPropriaSquadra.count() > 0) {
                //non sono vicino al mio obiettivo?
                if (!playerObjectifChecker.currentPlayerIsNextToHisObjectif(eventualGame)) {
                    //il giocatore successivo ha più di 3 carte in mano?
                    val nextPlayerCards = eventualGame.getEventualNextPlayer()?.hand?.cards ?: listOf()
                    // Example: a 2-card pile with a useful card, a player not near his objective
                    // and a next player with 4 cards adds the reason; with 3 cards it does not. A
                    // null next player counts as 0 cards.
                    if (nextPlayerCards.count() > 3) {
                        faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.tookTheTwoCardsInDiscardPileOneOfThemIsUsefulNextPlayerHasMoreThanTrheeCardsInHandAndIWasNotNearMyObjectif)
                    }
                }
            }

            //se sono vicino al mio obiettivo...
            if ((eventualGame.discardPile.cards.size > 1) && playerObjectifChecker.currentPlayerIsNextToHisObjectif(eventualGame)) {
                //Sto quasi per Chiudere...

                //Ho trovato qualcosa che mi permette di chiudere subito o che mi permette di spingere fino alla chiusura?
                if (faGuadagnareQualcosaPerLaPropriaSquadra.any { it.givesGreatAdvantage }) {

                    //ho un grande vantaggio, quindi non resetto l'array faGuadagnareQualcosaPerLaPropriaSquadra
                } else {
                    //non ho trovato sviluppi in grado di portarmi alla chiusura, resetto l'array faGuadagnareQualcosaPerLaPropriaSquadra
                    faGuadagnareQualcosaPerLaPropriaSquadra.clear()
                }
            }


            //se sono Forte aggiungo l'ulteriore controllo se sia determinante prendere le carte ed effettuare mossa
            if (currentPlayerStrength.isStrong()) {
                //se il pozzo contiene più di 3 carte e né io né l'avversario successivo siamo vicini all'obiettivo, vale la pena prenderlo
                if ((eventualGame.discardPile.cards.size > 3) &&
                        (!playerObjectifChecker.nextAdversaireIsNextToHisObjectif(eventualGame) &&
                                !playerObjectifChecker.currentPlayerIsNextToHisObjectif(eventualGame))) {
                    // For strong players, a pile of more than 3 cards while neither player is near
                    // his objective is enough by itself when the discarded card's quality is not
                    // negative, since this reason is not an advantage reason.
                    faGuadagnareQualcosaPerLaPropriaSquadra.add(WasItWorthToTakeFromDiscardPileType.tookTheThreeOrMoreCardsInDiscardPileIWasNotNearMyObjectifNorNextPlayerWasNearHisObjectif)
                }

                //se l'avversario successivo è vicino al suo obiettivo e il pozzo contiene carte che non sono Jolly o Pinelle,
                //lo prendo solo se mi dà un grande vantaggio
                if (playerObjectifChecker.nextAdversaireIsNextToHisObjectif(eventualGame) && eventualGame.discardPile.cards.size > 1) {
                    // Example: a 3-card pile with one joker leaves 2 ordinary cards, so with the
                    // next adversary near his objective every reason is dropped unless one gives
                    // great advantage.
                    val nonJokerCardsCount = eventualGame.discardPile.cards.size - eventualGame.discardPile.cards.filter { it.isJokerOrPinella() }.count()
                    //è rimasta una carta normale
                    if (nonJokerCardsCount > 0 && faGuadagnareQualcosaPerLaPropriaSquadra.none { it.givesGreatAdvantage }) {
                        faGuadagnareQualcosaPerLaPropriaSquadra.clear()
                    }
                }
            }
        }

        //se la carta scartata ha qualità negativa, vale la pena solo se ho ottenuto un vantaggio
        if (discardedCardQuality < 0) {
            //SE HO PRESO QUALCOSA DI UTILE PER ME
            return faGuadagnareQualcosaPerLaPropriaSquadra.any { it.givesAdvantage }
        } else {
            // The discarded card's quality sets the bar. Negative quality needs an advantage
            // reason, otherwise any reason passes; for example, a strong player whose only reason
            // is the large pile passes with quality 0 but fails with quality -1.
            return faGuadagnareQualcosaPerLaPropriaSquadra.size > 0
        }
    }

    /**
     * Reads current player, player count and turn counts from GameManager at build time, so the
     * configuration reflects the game as it is when generaMosseDaEffettuare starts.
     */
    private fun buildGeneratorConfiguration(cardPointsDetectorAdapter: BurracoitaCardsPointsDetectorAdapter,
                                            playerObjectifChecker: BurracoitaPlayerObjectifChecker): GeneratorConfiguration {
        // Integer division truncates, so 10 played turns over 4 players gives 2; a player count of
        // 0 throws ArithmeticException.
        val playedTurnsMediumValue = GameManager.currentMatchPlayedTurnsCount() / GameManager.nonEliminatedPlayersCount()
        // This close condition is fixed here and does not come from Settings.
        val extraConditionToPermitClose = ExtraConditionToPermitClose.playedBurracoAndSmallStockTaken
        // linkedMapOf keeps the insertion order strong, medium, weak. Strong gets an empty list,
        // medium four UIDSSet entries and weak eight.
        val priority = linkedMapOf<EPlayerStrength, List<UIDSSet>>()
        priority[EPlayerStrength.strong] = emptyList()
        priority[EPlayerStrength.medium] = listOf(
                UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
                UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,
                UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
                UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine)
        priority[EPlayerStrength.weak] = listOf(
                UIDSSet.carteDellaManoCheFormanoGiochiInMano,
                UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
                UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
                UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,
                UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliAdAltreCarteDellaMano,
                UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
                UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
                UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine)
        // Arguments are positional, so their order must match the GeneratorConfiguration
        // constructor exactly; several neighbouring Boolean settings would still compile if
        // swapped. The last argument builds the stupid-moves detector around the shared
        // playerObjectifChecker.
        return GeneratorConfiguration(
                Settings.hasDiscardPile,
                Settings.takingCardFromStockPassesTurnToNextPlayer,
                currentPlayerStrength(),
                playedTurnsMediumValue,
                Settings.minimumCountOfTurnOfTableNecessaryToClose,
                buildAdmittedMeldsConfiguration(),
                Settings.minimumPointsToOpen,
                Settings.canAttachCardToExistingMeldOnlyIfAlreadyOpened,
                Settings.canTakeJokerFromExistingMeldOnlyIfAlreadyOpened,
                Settings.mandatoryDiscardCardToClose,
                0,
                Settings.mandatoryToOpenAndCloseInOneShot,
                Settings.forbiddenToOpenAndCloseInOneShot,
                Settings.canCloseInOneShotWithLessThanMinimumPointsToOpen,
                Settings.useImmediatelyJokersTakenFromMeld,
                extraConditionToPermitClose,
                0,
                CardTakenFromDiscardPileUsage.useItFreely,
                Settings.canTakeTheOnlyCardInTheDiscardPileWithoutUsingIt,
                AttachingCardDiscardMode.canBeFreelyDiscarded,
                Settings.discardedJokerLocksDiscardPile,
                Settings.canTakeMoreThanOneCardFromDiscardPile,
                Settings.mustTakeAllCardsOrNoneFromDiscardPile,
                Settings.useDiscardPileToRebuildEmptyStock,
                Settings.discardPileIsShuffledWhenRebuildingStock,
                adversairesOpeningStatus(),
                playerOpeningStatus(),
                Settings.admittedToCreateMoreThanOneMeldAtEachTurn,
                priority,
                Settings.isAManipulationRummyGame,
                Settings.hasTeams,
                Settings.discardingTouchedCardTakenFromTheDiscardPileUndosToTurnBegin,
                GameManager.getGame().currentPlayer.gameTableLocation,
                Settings.playInClockwiseOrder,
                GameManager.getGame().players.count(),
                Settings.canReplaceAndMoveJokerOrPinellaInItsMeld,
                sequenceOrientationAscendingElseDescendingOrFreeIfOptional(),
                BurracoitaStupidMovesDetector(playerObjectifChecker))
    }
    //endregion Private functions
}
