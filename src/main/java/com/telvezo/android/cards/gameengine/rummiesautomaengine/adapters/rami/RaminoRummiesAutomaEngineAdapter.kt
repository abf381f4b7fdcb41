/*
 * Produces the automatic player's move list for a Ramino turn and hands it to a completion
 * callback. The entry method builds a GeneratorConfiguration from the global Settings and
 * GameManager state and turns it into GeneratorData. When taking from the discard pile is allowed
 * and the top pit card looks useful, it first runs the pit-taking flow; if that flow leaves no
 * branch or no selection, it falls back to the stock-drawing flow. Each flow's callback result is
 * filtered by the configuration's stupid-moves detector, narrowed to one branch by selectMoves,
 * and passed to the inherited executeSelectedMoves. The inherited cancelled flag is checked at
 * each step, so a cancelled turn stops here without calling completion.
 */
package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.rami

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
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
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.PlayerOpeningStatus
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.DiscardCardToDiscardPileGeneratorOperation.UIDSSet
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.DiscardCardToPitMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromPitMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromStockMove
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.admittedToCreateMoreThanOneMeldAtEachTurn
import com.telvezo.android.cards.startupmanager.modules.settings.model.canAttachCardToExistingMeldOnlyIfAlreadyOpened
import com.telvezo.android.cards.startupmanager.modules.settings.model.canCloseInOneShotWithLessThanMinimumPointsToOpen
import com.telvezo.android.cards.startupmanager.modules.settings.model.canReplaceAndMoveJokerOrPinellaInItsMeld
import com.telvezo.android.cards.startupmanager.modules.settings.model.canTakeCardFromDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.canTakeJokerFromExistingMeldOnlyIfAlreadyOpened
import com.telvezo.android.cards.startupmanager.modules.settings.model.canTakeMoreThanOneCardFromDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.canTakeTheOnlyCardInTheDiscardPileWithoutUsingIt
import com.telvezo.android.cards.startupmanager.modules.settings.model.discardPileIsShuffledWhenRebuildingStock
import com.telvezo.android.cards.startupmanager.modules.settings.model.discardedJokerLocksDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.discardingTouchedCardTakenFromTheDiscardPileUndosToTurnBegin
import com.telvezo.android.cards.startupmanager.modules.settings.model.forbiddenToOpenAndCloseInOneShot
import com.telvezo.android.cards.startupmanager.modules.settings.model.hasDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.hasTeams
import com.telvezo.android.cards.startupmanager.modules.settings.model.isAManipulationRummyGame
import com.telvezo.android.cards.startupmanager.modules.settings.model.mandatoryDiscardCardToClose
import com.telvezo.android.cards.startupmanager.modules.settings.model.mandatoryToOpenAndCloseInOneShot
import com.telvezo.android.cards.startupmanager.modules.settings.model.minimumCountOfTurnOfTableNecessaryToClose
import com.telvezo.android.cards.startupmanager.modules.settings.model.minimumPointsToOpen
import com.telvezo.android.cards.startupmanager.modules.settings.model.mustTakeAllCardsOrNoneFromDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.multipleTurnsEndGameDetector
import com.telvezo.android.cards.startupmanager.modules.settings.model.playInClockwiseOrder
import com.telvezo.android.cards.startupmanager.modules.settings.model.pointsToCompletePointBasedGame
import com.telvezo.android.cards.startupmanager.modules.settings.model.takingCardFromStockPassesTurnToNextPlayer
import com.telvezo.android.cards.startupmanager.modules.settings.model.useDiscardPileToRebuildEmptyStock
import com.telvezo.android.cards.startupmanager.modules.settings.model.useImmediatelyJokersTakenFromMeld
import com.telvezo.android.cards.utils.onmFatalError

/**
 * Ramino adapter over the shared RummiesAutomaEngineAdapter; it relies on inherited state
 * (movesGenerator, cancelled, theGameSeemsStalledIncreaseOpponentStrength) and inherited helpers
 * such as executeSelectedMoves and the strength and opening-status getters used when building the
 * configuration.
 */
class RaminoRummiesAutomaEngineAdapter: RummiesAutomaEngineAdapter() {
    //MARK: - Moves Generation
    override fun generaMosseDaEffettuare(completion: (List<CPlayerMove>) -> Unit) {
        MeldsGeneratorProfiler.shared.setup()
        // The configuration is built once, and the same instance is shared by the analyzer, both
        // generation flows and the strategy selection, so every stage sees the same snapshot of
        // the rules.
        val settings = buildGeneratorConfiguration()
        val generatorDataAnalyzer = GeneratorDataAnalyzer(settings)
        // Input data is derived through the analyzer, so the analyzer must exist first; this same
        // GeneratorData object is later reused by the stock flow and, in the emergency path,
        // changed directly.
        val inputData = GeneratorDataFactory.buildInputData(generatorDataAnalyzer)
        // The flow names below depend only on whether the player had opened before the turn began;
        // any other opening status counts as not yet opened.
        val alreadyOpened = settings.playerOpeningStatusBeforeTurnBegins == PlayerOpeningStatus.alreadyOpened
        val generatorStrengthTuner = RaminoGeneratorStrengthTuner()
        val takeCardFromPitFlowName = if (alreadyOpened) "RaminoFlowAlreadyOpenedTakeCardFromPit" else "RaminoFlowNotYetOpenedTakeCardFromPit"
        val takeCardFromStockFlowName = if (alreadyOpened) "RaminoFlowAlreadyOpenedTakeCardFromStock" else "RaminoFlowNotYetOpenedTakeCardFromStock"
        // Throwable().stackTrace[0].methodName resolves to the name of this method, so the debug
        // label follows the method if it is renamed.
        meldgenDebugStart("ONMRummiesAutomaEngineRaminoAdapter #${Throwable().stackTrace[0].methodName})")
        meldgenDebug(inputData)
        // Writes the turn's input snapshot to generatorData.json before any move is generated.
        saveInputData(inputData, "generatorData.json")
        // The second argument is passed as false; the result decides whether the pit flow is tried
        // at all.
        val firstCardInThePitCouldBeUseful = generatorDataAnalyzer.firstCardInThePitCouldBeUseful(inputData, false)
        val cardPointsDetectorAdapter = RaminoCardsPointsDetectorAdapter()
        // Both conditions are needed: the rules must allow taking from the discard pile and the
        // analyzer must judge the top card useful. Otherwise the pit flow is skipped and only the
        // stock flow runs.
        if (Settings.canTakeCardFromDiscardPile && firstCardInThePitCouldBeUseful) {
            // A fresh generator is stored in the inherited movesGenerator property before use,
            // replacing any earlier one; the stock flow does the same, so only the latest
            // generator is held there.
            movesGenerator = AutomaticMovesGenerator()
            movesGenerator!!.generateMoves(inputData, settings, cardPointsDetectorAdapter, generatorStrengthTuner,
                takeCardFromPitFlowName, fun(movesGeneratorResult) {
                    // Returning here on cancellation means completion is never invoked from the
                    // pit flow for this turn.
                    if (cancelled) return
                    meldgenDebugMessage("RaminoAutoma ---- TAKING CARD FROM PIT GENERATED ${movesGeneratorResult.size} BRANCHES")
                    val stupidMovesDetector = settings.stupidMovesDetector
                    val cardPointsDetector = CardPointsDetector(cardPointsDetectorAdapter, inputData.pack)
                    // Branches are pruned with the configuration's own detector and a
                    // CardPointsDetector built over the input pack; an empty list triggers the
                    // stock fallback below.
                    val filteredMovesGeneratorResult = stupidMovesDetector.filterAwayStupidResults(movesGeneratorResult, cardPointsDetector, settings, generatorDataAnalyzer)
                    meldgenDebugMessage("RaminoAutoma ---- TAKING CARD FRMO PIT FILTERED ${filteredMovesGeneratorResult.size} BRANCHES")
                    if (filteredMovesGeneratorResult.size == 0) {
                        // nessuna mossa utile prendendo dal pozzo: si pesca dal tallone
                        generaEdEseguiMossePescandoUnaCartaDalTallone(inputData, settings, cardPointsDetectorAdapter,
                            generatorStrengthTuner, takeCardFromStockFlowName, completion)
                    } else {
                        // Passing true marks the card as taken from the pit, so selectMoves picks
                        // the pit-specific strategy for the current game type.
                        val selectedData = selectMoves(filteredMovesGeneratorResult, true, settings, cardPointsDetectorAdapter, generatorStrengthTuner)
                        if (selectedData != null) {
                            executeSelectedMoves(selectedData, completion)
                        } else {
                            // A null selection (no acceptable branch, or cancellation inside
                            // selectMoves) also falls back to drawing from the stock.
                            generaEdEseguiMossePescandoUnaCartaDalTallone(inputData, settings, cardPointsDetectorAdapter,
                                generatorStrengthTuner, takeCardFromStockFlowName, completion)
                        }
                    }
                }
            )
        } else {
            // Reached when taking from the discard pile is disabled, or when the top pit card is
            // judged not useful.
            generaEdEseguiMossePescandoUnaCartaDalTallone(inputData, settings, cardPointsDetectorAdapter,
                generatorStrengthTuner, takeCardFromStockFlowName, completion)
        }
        // Runs as soon as generateMoves returns; whether the callbacks above have already run by
        // then depends on generateMoves.
        meldgenDebugEnd("RaminoAutoma #${Throwable().stackTrace[0].methodName})")
    }

    /**
     * Runs the stock-drawing flow with the given flow name. Filtered branches go through
     * selectMoves, and an empty filter result produces an emergency take-and-discard pair built on
     * the input data itself.
     */
    private fun generaEdEseguiMossePescandoUnaCartaDalTallone(inputData: GeneratorData,
                                                              settings: GeneratorConfiguration,
                                                              cardPointsDetectorAdapter: CardPointsDetectorAdapter,
                                                              generatorStrengthTuner: GeneratorStrengthTunerProtocol,
                                                              flowDefinitionName: String,
                                                              completion: (List<CPlayerMove>) -> Unit) {
        // Guards the direct call from the entry method as well as the fallbacks, so a cancelled
        // turn never starts a second generation.
        if (cancelled) return
        // Replaces any generator left over from the pit flow.
        movesGenerator = AutomaticMovesGenerator()
        movesGenerator!!.generateMoves(inputData, settings, cardPointsDetectorAdapter, generatorStrengthTuner,
            flowDefinitionName, fun(movesGeneratorResult) {
                // Same cancellation guard as in the pit callback: completion is not called once
                // cancelled.
                if (cancelled) return
                meldgenDebugMessage("RaminoAutoma ---- TAKING CARD FROM STOCK GENERATED ${movesGeneratorResult.size} BRANCHES")
                val stupidMovesDetector = settings.stupidMovesDetector
                val cardPointsDetector = CardPointsDetector(cardPointsDetectorAdapter, inputData.pack)
                // A new analyzer is built from the same settings, because the caller's analyzer is
                // not passed into this method.
                val analyzer = GeneratorDataAnalyzer(settings)
                val filteredMovesGeneratorResult = stupidMovesDetector.filterAwayStupidResults(movesGeneratorResult, cardPointsDetector, settings, analyzer)
                meldgenDebugMessage("RaminoAutoma ---- TAKING CARD FRMO STOCK FILTERED ${filteredMovesGeneratorResult.size} BRANCHES")
                // With no surviving branch, an emergency result is assembled by hand so that the
                // player still takes one card and discards one.
                if (filteredMovesGeneratorResult.size == 0) {
                    // nessuna mossa valida: si genera un risultato d'emergenza prendendo e scartando una carta
                    if (inputData.stock.cards.size == 0) {
                        // With an empty stock, the pit is the only source; if the pit is empty
                        // too, no take-and-discard pair can be built and onmFatalError is raised
                        // with the current game infos.
                        if (inputData.pit.cards.size == 0){
                            onmFatalError("Impossibile To Generate Emergency Result GameManager.shared.eventualGame?.infos = ${GameManager.eventualGame?.infos}")
                        }
                        // emergencyResult is the same object as inputData, not a copy, so both
                        // moves are appended to the input's own generatedMoves list.
                        val emergencyResult = inputData
                        // Takes the card at the end of the pit list and discards the last card
                        // listed in inputData.playerHand; e.g. pit [A, B, C] and hand [..., X]
                        // give take C, discard X.
                        val emergencyTakenCard = emergencyResult.pit.cards.last()
                        emergencyResult.generatedMoves.add(TakeCardFromPitMove(listOf(emergencyTakenCard)))
                        val emergencyUsedCard = inputData.playerHand.cards.last()
                        emergencyResult.generatedMoves.add(DiscardCardToPitMove(emergencyUsedCard.UID))
                        executeSelectedMoves(emergencyResult, completion)
                    } else {
                        val emergencyResult = inputData
                        // With cards in the stock, the first stock card is taken and that same
                        // card is discarded at once by its UID, so the hand's contents are left as
                        // they were.
                        val emergencyTakenCard = emergencyResult.stock.cards.first()
                        emergencyResult.generatedMoves.add(TakeCardFromStockMove(listOf(emergencyTakenCard)))
                        emergencyResult.generatedMoves.add(DiscardCardToPitMove(emergencyTakenCard.UID))
                        executeSelectedMoves(emergencyResult, completion)
                    }
                } else {
                    // Passing false selects the stock-specific strategy for the current game type.
                    val selectedData = selectMoves(filteredMovesGeneratorResult, false, settings, cardPointsDetectorAdapter, generatorStrengthTuner)
                    // When selectMoves returns null, nothing is executed and completion is not
                    // invoked from this flow.
                    if (selectedData != null) executeSelectedMoves(selectedData, completion)
                }
            }
        )
    }

    /**
     * Picks one GeneratorData out of the filtered branches by delegating to
     * AutomaticMovesSelector. The MovesSelectionStrategy is chosen from the current game type and
     * from whether the card came from the pit. Returns null when cancelled or when the selector
     * finds nothing.
     */
    private fun selectMoves(movesGeneratorResult: List<GeneratorData>,
                        cardTakenFromPit: Boolean,
                        settings: GeneratorConfiguration,
                        cardPointsDetectorAdapter: CardPointsDetectorAdapter,
                        generatorStrengthTuner: GeneratorStrengthTunerProtocol): GeneratorData? {
        // Cancellation yields null; the pit flow then calls the stock flow, whose first step
        // checks cancelled again and stops.
        if (cancelled) return null
        meldgenDebugMessage("RaminoAutoma ---- GENERATES BRANCHES ----")
        meldgenDebug(movesGeneratorResult)

        //SCEGLI IL RISULTATO MIGLIORE
        val automaticMoveSelector = AutomaticMovesSelector()
        // eventualGame is nullable; if it or its infos is null, neither comparison matches and the
        // final branch is used. Score games use the two strategies whose names refer to points in
        // hand.
        val selectedData = if (GameManager.eventualGame?.infos?.type == CGameType.score) {
            if (cardTakenFromPit) {
                automaticMoveSelector.selectMovesToBeExecuted(movesGeneratorResult, settings, cardPointsDetectorAdapter, generatorStrengthTuner, MovesSelectionStrategy.zeroCardsInHandOtherwiseConcreteMovesWithMinimumPointsInHandOtherwiseSomeNewUsefulCardFromPitInHandOtherwiseNil)
            } else {
                automaticMoveSelector.selectMovesToBeExecuted(movesGeneratorResult, settings, cardPointsDetectorAdapter, generatorStrengthTuner, MovesSelectionStrategy.zeroCardsInHandOtherwiseJustTakeAndDiscardIfNonePreviouslyOpenedOtherwiseMinimumPointsInHand)
            }
        } else if (GameManager.eventualGame?.infos?.type == CGameType.single) {
            // Single games and every other type, including a missing game, share the same pair of
            // strategies, so this branch and the final one are identical.
            if (cardTakenFromPit) {
                automaticMoveSelector.selectMovesToBeExecuted(movesGeneratorResult, settings, cardPointsDetectorAdapter, generatorStrengthTuner, MovesSelectionStrategy.zeroCardsInHandOtherwiseConcreteMovesWithMinimumCardsCountInHandOtherwiseSomeNewUsefulCardFromPitInHandOtherwiseNil)
            } else {
                automaticMoveSelector.selectMovesToBeExecuted(movesGeneratorResult, settings, cardPointsDetectorAdapter, generatorStrengthTuner, MovesSelectionStrategy.zeroCardsInHandOtherwiseJustTakeAndDiscard)
            }
        } else {
            if (cardTakenFromPit) {
                automaticMoveSelector.selectMovesToBeExecuted(movesGeneratorResult, settings, cardPointsDetectorAdapter, generatorStrengthTuner, MovesSelectionStrategy.zeroCardsInHandOtherwiseConcreteMovesWithMinimumCardsCountInHandOtherwiseSomeNewUsefulCardFromPitInHandOtherwiseNil)
            } else {
                automaticMoveSelector.selectMovesToBeExecuted(movesGeneratorResult, settings, cardPointsDetectorAdapter, generatorStrengthTuner, MovesSelectionStrategy.zeroCardsInHandOtherwiseJustTakeAndDiscard)
            }
        }

        meldgenDebugMessage("RaminoAutoma ---- SELECTED BRANCH ----")
        // Logs the chosen branch, or a note that none was selected; the value is returned
        // unchanged.
        if (selectedData != null) meldgenDebug(selectedData) else meldgenDebugMessage("no GeneratorData selected")
        return selectedData
    }

    //MARK: - Support Methods
    private fun buildGeneratorConfiguration(): GeneratorConfiguration {
        // Integer division of the match's played turns by the non-eliminated players; e.g. 13
        // turns with 4 players gives 3 rounds. A count of 0 players would throw
        // ArithmeticException.
        val roundsCount = GameManager.currentMatchPlayedTurnsCount() / GameManager.nonEliminatedPlayersCount()

        // The boolean rule is turned into a number, 2 when required and 0 otherwise; it is passed
        // right after the raw boolean, so both forms reach the configuration.
        val mandatoryDiscardCardToClose = if (Settings.mandatoryDiscardCardToClose) 2 else 0
        // Near the end of a points-based single game, the value comes from the inherited
        // stalled-game flag (true unless the game seems stalled); otherwise it mirrors the
        // mandatoryToOpenAndCloseInOneShot rule.
        val admittedCloseWithPoints = if (partitaAPuntiConGiocatoreAvversarioProssimoAllaPunteggioDiVittoria()) {
            !theGameSeemsStalledIncreaseOpponentStrength
        } else {
            Settings.mandatoryToOpenAndCloseInOneShot
        }

        // Maps each EPlayerStrength to the UIDSSet categories handed to the generator: strong gets
        // none, medium five and weak eight. Both the map and the lists are built mutable.
        val specialMovesWeights = mutableMapOf(
            Pair(EPlayerStrength.strong, mutableListOf<UIDSSet>()),
            Pair(EPlayerStrength.medium, mutableListOf<UIDSSet>(
                UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
                UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,
                UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
                UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
                UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine
                )),
            Pair(EPlayerStrength.weak, mutableListOf<UIDSSet>(
                UIDSSet.carteDellaManoCheFormanoGiochiInMano,
                UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
                UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
                UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,
                UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliAdAltreCarteDellaMano,
                UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
                UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
                UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine
            ))
        )

        // Arguments are positional, so their order must match the GeneratorConfiguration
        // constructor. The fixed values (no extra close condition, 0, free use of a card taken
        // from the discard pile, freely discardable attached cards) are not read from Settings,
        // and the last argument is a fresh RaminoStupidMovesDetector.
        return GeneratorConfiguration(
            Settings.hasDiscardPile,
            Settings.takingCardFromStockPassesTurnToNextPlayer,
            currentPlayerStrength(),
            roundsCount,
            Settings.minimumCountOfTurnOfTableNecessaryToClose,
            RummiesAutomaEngineAdapter.buildAdmittedMeldsConfiguration(),
            Settings.minimumPointsToOpen,
            Settings.canAttachCardToExistingMeldOnlyIfAlreadyOpened,
            Settings.canTakeJokerFromExistingMeldOnlyIfAlreadyOpened,
            Settings.mandatoryDiscardCardToClose,
            mandatoryDiscardCardToClose,
            admittedCloseWithPoints,
            Settings.forbiddenToOpenAndCloseInOneShot,
            Settings.canCloseInOneShotWithLessThanMinimumPointsToOpen,
            Settings.useImmediatelyJokersTakenFromMeld,
            ExtraConditionToPermitClose.none,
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
            specialMovesWeights,
            Settings.isAManipulationRummyGame,
            Settings.hasTeams,
            Settings.discardingTouchedCardTakenFromTheDiscardPileUndosToTurnBegin,
            GameManager.game.currentPlayer.gameTableLocation,
            Settings.playInClockwiseOrder,
            GameManager.game.players.size,
            Settings.canReplaceAndMoveJokerOrPinellaInItsMeld,
            sequenceOrientationAscendingElseDescendingOrFreeIfOptional(),
            RaminoStupidMovesDetector()
        )
    }

    /**
     * True only in single games that use the "PointsBasedEndGameDetector" end-game rule, when some
     * opponent's latest score is within 6 points of the target. For example, with a target of 101,
     * a last score of 95 gives 6 and true, while 94 gives 7 and false. A score at or above the
     * target gives zero or less and also counts.
     */
    fun partitaAPuntiConGiocatoreAvversarioProssimoAllaPunteggioDiVittoria(): Boolean {
        if (GameManager.game.infos.type != CGameType.single) return false
        if (Settings.multipleTurnsEndGameDetector != "PointsBasedEndGameDetector") return false

        val game = GameManager.game
        // Opponents are told apart from the automa by table location, so every player seated
        // elsewhere is checked.
        val automaGameTablePosition = game.currentPlayer.gameTableLocation
        for(player in game.players) {
            if (player.gameTableLocation != automaGameTablePosition) {
                // Players with no recorded score yet are skipped; only each opponent's most recent
                // entry is compared.
                val lastScore = player.scores.lastOrNull()
                if (lastScore != null && Settings.pointsToCompletePointBasedGame - lastScore.points <= 6) return true
            }
        }

        // Reached when no opponent is within range or no opponent has any score.
        return false
    }
}
