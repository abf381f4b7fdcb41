/*
 * Picks and runs the computer player's moves for one Pinnacola turn. generaMosseDaEffettuare
 * builds a GeneratorConfiguration from the global Settings and GameManager, turns it into input
 * data, then takes one of two paths: drawing from the discard pile (pit) or drawing from the
 * stock. Each path asks an AutomaticMovesGenerator for candidate branches, drops the ones
 * PinnacolaStupidMovesDetector rejects, and lets selectMoves choose one to hand to
 * executeSelectedMoves. An empty or unselectable pit result falls back to the stock path. The
 * stock path ends, if nothing survives filtering, in a forced take-discard-pass sequence. The
 * inherited cancelled flag is checked at every asynchronous step, and the inherited movesGenerator
 * field holds the generator in use.
 */
package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.pinn

import com.telvezo.android.cards.gameengine.GameManager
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
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.DiscardCardToDiscardPileGeneratorOperation
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.DiscardCardToPitMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.PassTurnToNextPlayerMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromStockMove
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.admittedToCreateMoreThanOneMeldAtEachTurn
import com.telvezo.android.cards.startupmanager.modules.settings.model.canAttachCardToExistingMeldOnlyIfAlreadyOpened
import com.telvezo.android.cards.startupmanager.modules.settings.model.canCloseInOneShotWithLessThanMinimumPointsToOpen
import com.telvezo.android.cards.startupmanager.modules.settings.model.canReplaceAndMoveJokerOrPinellaInItsMeld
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
import com.telvezo.android.cards.startupmanager.modules.settings.model.mandatoryAPokerAndMinimumNumberOfCardsInACleanSequenceToClose
import com.telvezo.android.cards.startupmanager.modules.settings.model.mandatoryAPokerAndMinimumNumberOfCardsInADirtySequenceToClose
import com.telvezo.android.cards.startupmanager.modules.settings.model.mandatoryAPokerOrMinimumNumberOfCardsInACleanSequenceToClose
import com.telvezo.android.cards.startupmanager.modules.settings.model.mandatoryAPokerOrMinimumNumberOfCardsInADirtySequenceToClose
import com.telvezo.android.cards.startupmanager.modules.settings.model.mandatoryDiscardCardToClose
import com.telvezo.android.cards.startupmanager.modules.settings.model.mandatoryToOpenAndCloseInOneShot
import com.telvezo.android.cards.startupmanager.modules.settings.model.minimumCountOfTurnOfTableNecessaryToClose
import com.telvezo.android.cards.startupmanager.modules.settings.model.minimumPointsToOpen
import com.telvezo.android.cards.startupmanager.modules.settings.model.mustTakeAllCardsOrNoneFromDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.playInClockwiseOrder
import com.telvezo.android.cards.startupmanager.modules.settings.model.takingCardFromStockPassesTurnToNextPlayer
import com.telvezo.android.cards.startupmanager.modules.settings.model.useDiscardPileToRebuildEmptyStock
import com.telvezo.android.cards.startupmanager.modules.settings.model.useImmediatelyJokersTakenFromMeld
import com.telvezo.android.cards.utils.onmFatalError
import com.telvezo.android.cards.utils.RemoteEventLogger
import kotlin.random.Random

/**
 * Pinnacola version of the automatic rummy player: it supplies only the Pinnacola-specific
 * configuration, points adapter, strength tuner and flow names, and relies on the base adapter for
 * cancellation, execution and player status.
 */
class PinnacolaRummiesAutomaEngineAdapter : RummiesAutomaEngineAdapter() {

    /**
     * Entry point for one automa turn; completion receives the chosen moves through
     * executeSelectedMoves, on whichever path produces them.
     */
    override fun generaMosseDaEffettuare(
        completion: (List<CPlayerMove>) -> Unit
    ) {


        // Prepares the shared profiler before any generation work starts.
        MeldsGeneratorProfiler.shared.setup()


        // The same adapter instance feeds the configuration, the generator, the points detector
        // and the selector, so all of them score cards the same way.
        val cardPointsDetectorAdapter = PinnacolaCardsPointsDetectorAdapter()
        // Settings are read once here; everything below uses this snapshot rather than the global
        // Settings.
        val settings = buildGeneratorConfiguration(cardPointsDetectorAdapter)
        // This analyzer is both the source of the input data and the one later passed to the
        // stupid-move filter on the pit path.
        val generatorDataAnalyzer = GeneratorDataAnalyzer(settings)
        // generatorData is the current table state as seen by the generator; it is the starting
        // point for both paths.
        val generatorData = GeneratorDataFactory.buildInputData(generatorDataAnalyzer)
        // A single tuner instance is shared by generation and selection on both paths.
        val generatorStrengthTuner = PinnacolaGeneratorStrengthTuner()

        // stackTrace[0] of a freshly created Throwable is the method that created it, so the log
        // tag carries the current method name.
        meldgenDebugStart("PinnacolaRummiesAutomaEngineAdapter  #${Throwable().stackTrace[0].methodName}")
        meldgenDebug(generatorData)
        // Writes the input snapshot to a JSON file for debugging, before any moves are generated.
        saveInputData(generatorData, "generatorData.json")

        // Weak automa flips a coin, so about half the time it ignores a usable pit and draws from
        // the stock; medium and strong always try the pit first.
        val shouldTakeCardFromPit: Boolean = if (settings.automaStrength == EPlayerStrength.weak) {
            Random.nextBoolean()
        } else {
            true
        }

        // The stock path is chosen when the pit is empty, when its top card (the last element) is
        // a joker or pinella and discardedJokerLocksDiscardPile is on, or when the coin said no.
        // The isNotEmpty check must precede last(), which throws on an empty list. For example,
        // with a three-card pit whose last card is a pinella and the lock rule on, the automa
        // draws from the stock even at strong level.
        if (
            generatorData.pit.cards.isEmpty() ||
            (
                generatorData.pit.cards.isNotEmpty() &&
                settings.discardedJokerLocksDiscardPile &&
                generatorData.pit.cards.last().isJokerOrPinella
            ) ||
            !shouldTakeCardFromPit
        ) {
            // The pit is not usable this turn, so the whole turn is generated from a stock draw.
            generaEdEseguiMossePescandoUnaCartaDalTallone(
                generatorData,
                settings,
                cardPointsDetectorAdapter,
                generatorStrengthTuner,
                "PinnacolaFlowTakeCardFromStock",
                completion
            )
        } else {
            // A new generator is stored in the inherited field before use, so the !! below cannot
            // fail on this path.
            movesGenerator = AutomaticMovesGenerator()
            // The "PinnacolaFlowTakeCardFromPit" flow name selects the pit-taking move sequence;
            // the result arrives in the callback as a list of candidate branches.
            movesGenerator!!.generateMoves(
                generatorData,
                settings,
                cardPointsDetectorAdapter,
                generatorStrengthTuner,
                "PinnacolaFlowTakeCardFromPit"
            ) { generationResult ->
                if (cancelled) {
                    // A cancelled turn stops here without calling completion, so no moves are
                    // executed.
                    return@generateMoves
                }
                meldgenDebugMessage("PinnacolaAutoma ---- TAKING CARD FROM PIT GENERATED ${generationResult.size} BRANCHES")


                // Removes branches judged pointless, scoring them with a points detector built
                // from the same adapter and the generatorData pack.
                val filteredResult = settings.stupidMovesDetector.filterAwayStupidResults(
                    generationResult,
                    CardPointsDetector(cardPointsDetectorAdapter, generatorData.pack),
                    settings,
                    generatorDataAnalyzer
                )
                meldgenDebugMessage("PinnacolaAutoma ---- TAKING FULL PIT FILTERED ${filteredResult.size} BRANCHES")

                // No acceptable pit branch is left, so the turn is retried from scratch as a stock
                // draw using the original generatorData.
                if (filteredResult.isEmpty()) {
                    generaEdEseguiMossePescandoUnaCartaDalTallone(
                        generatorData,
                        settings,
                        cardPointsDetectorAdapter,
                        generatorStrengthTuner,
                        "PinnacolaFlowTakeCardFromStock",
                        completion
                    )
                } else {
                    // true marks these branches as coming from the pit flow.
                    val selectedMoves = selectMoves(
                        filteredResult,
                        true,
                        settings,
                        cardPointsDetectorAdapter,
                        generatorStrengthTuner
                    )

                    // If the selector returns no branch, the stock path is tried instead, so a
                    // usable pit never leaves the turn without a fallback attempt.
                    selectedMoves?.let { moves ->
                        executeSelectedMoves(moves, completion)
                    } ?: generaEdEseguiMossePescandoUnaCartaDalTallone(
                        generatorData,
                        settings,
                        cardPointsDetectorAdapter,
                        generatorStrengthTuner,
                        "PinnacolaFlowTakeCardFromStock",
                        completion
                    )
                }
            }
        }

        // This runs once the chosen branch's call returns, which does not by itself mean the
        // generation callback has already run.
        meldgenDebugEnd("PinnacolaAutoma  #${Throwable().stackTrace[0].methodName}")
    }

    /**
     * Stock-draw path, used both directly and as the fallback from the pit path; completion is
     * passed through to executeSelectedMoves.
     */
    private fun generaEdEseguiMossePescandoUnaCartaDalTallone(
        inputData: GeneratorData,
        settings: GeneratorConfiguration,
        cardPointsDetectorAdapter: CardPointsDetectorAdapter,
        generatorStrengthTuner: GeneratorStrengthTunerProtocol,
        flowDefinitionName: String,
        completion: (List<CPlayerMove>) -> Unit,
    ) {
        // Checked before starting, since this can be entered from the pit callback after a cancel.
        if (cancelled) return
        // Replaces any generator left in the field by the pit path, so the field always refers to
        // the generator currently running.
        movesGenerator = AutomaticMovesGenerator()

        movesGenerator!!.generateMoves(
            inputData,
            settings,
            cardPointsDetectorAdapter,
            generatorStrengthTuner,
            flowDefinitionName
        ) { generationResult ->
            if (cancelled) {
                // A cancel during generation ends the turn here with no moves executed.
                return@generateMoves
            }
            meldgenDebugMessage("PinnacolaAutoma ---- TAKING CARD FROM STOCK GENERATED ${generationResult.size} BRANCHES")


            // Unlike the pit path, this filter gets a newly built analyzer from the same settings
            // rather than the one that produced the input data.
            val filteredResult = settings.stupidMovesDetector.filterAwayStupidResults(
                generationResult,
                CardPointsDetector(cardPointsDetectorAdapter, inputData.pack),
                settings,
                GeneratorDataAnalyzer(settings)
            )
            meldgenDebugMessage("PinnacolaAutoma ---- TAKING CARD FRMO STOCK FILTERED ${filteredResult.size} BRANCHES")

            // No acceptable branch remains, so the turn is finished with a fixed emergency
            // sequence instead of a generated one.
            if (filteredResult.isEmpty()) {

                //pesca e scarta la prima carta, poi passa il turno!!!

                RemoteEventLogger.logEvent("PinnacolaAutoma.NO_MOVES_GENERATED!!!, WILL PROCEED TAKE AND DISCARD")

                // With no stock card to draw, the emergency sequence cannot be built, and a fatal
                // error is raised instead.
                if (inputData.stock.cards.isEmpty()) {
                    onmFatalError("Impossibile To Generate Emergency Result")
                } else {
                    // The drawn card is the first element of the stock list, and that same card is
                    // the one discarded.
                    val cardToTake = inputData.stock.cards.first()
                    // The three moves are appended to inputData.generatedMoves in play order:
                    // take, discard by the taken card's UID, then pass.
                    inputData.generatedMoves.add(TakeCardFromStockMove(listOf(cardToTake)))
                    inputData.generatedMoves.add(DiscardCardToPitMove(cardToTake.UID))
                    inputData.generatedMoves.add(PassTurnToNextPlayerMove())
                    // The original input data, now holding only the appended emergency moves on
                    // top of what it already had, is executed directly instead of a generated
                    // branch.
                    executeSelectedMoves(inputData, completion)
                }
            } else {
                // false marks these branches as coming from the stock flow.
                val selectedMoves = selectMoves(
                    filteredResult,
                    false,
                    settings,
                    cardPointsDetectorAdapter,
                    generatorStrengthTuner
                )
                selectedMoves?.let { moves ->
                    executeSelectedMoves(moves, completion)
                }
            }
        }
    }

    /**
     * Chooses one branch among the filtered candidates, or returns null when cancelled or when the
     * selector finds none.
     */
    private fun selectMoves(
        movesGeneratorResult: List<GeneratorData>,
        cardTakenFromPit: Boolean,
        settings: GeneratorConfiguration,
        cardPointsDetectorAdapter: CardPointsDetectorAdapter,
        generatorStrengthTuner: GeneratorStrengthTunerProtocol,
    ): GeneratorData? {

        // Cancellation is checked before logging and again just before selection, so a cancel
        // arriving in between still prevents selection.
        if (cancelled) return null
        meldgenDebugMessage("PinnacolaAutoma ---- GENERATES BRANCHES ----")
        meldgenDebug(movesGeneratorResult)
        val movesSelector = AutomaticMovesSelector()
        if (cancelled) return null
        // Every Pinnacola selection uses the maximumPointsForMyTeam strategy, on both the pit and
        // the stock path.
        val selectedMoves = movesSelector.selectMovesToBeExecuted(
            movesGeneratorResult,
            settings,
            cardPointsDetectorAdapter,
            generatorStrengthTuner,
            MovesSelectionStrategy.maximumPointsForMyTeam
        )
        meldgenDebugMessage("PinnacolaAutoma ---- SELECTED BRANCH ----")
        // Logs the chosen branch, or a note that none was chosen; the return value is unchanged
        // either way.
        selectedMoves?.let {
            meldgenDebug(selectedMoves)
        } ?: run {
            meldgenDebugMessage("no GeneratorData selected")
        }

        return selectedMoves
    }

    /**
     * Maps each Settings flag onto its GeneratorConfiguration field. playedTurn is the integer
     * quotient of turns played by players still in the match, so 7 turns with 3 players gives 2
     * complete rounds. requiredDiscardsCountForClosing is 2 when a discard is mandatory to close
     * and 0 otherwise. The pit-card usage and the discard mode are fixed values, not read from
     * Settings. The discard map is a linkedMapOf, so its order is strong, medium, weak. Strong has
     * no sets, medium four and weak eight.
     */
    private fun buildGeneratorConfiguration(cardPointsDetectorAdapter: PinnacolaCardsPointsDetectorAdapter) =
        GeneratorConfiguration(
            hasDiscardPile = Settings.hasDiscardPile,
            drawCardEndTurnImmediately = Settings.takingCardFromStockPassesTurnToNextPlayer,
            automaStrength = currentPlayerStrength(),
            playedTurn = GameManager.currentMatchPlayedTurnsCount() / GameManager.nonEliminatedPlayersCount(),
            minimumCountOfTurnOfTableNecessaryToClose = Settings.minimumCountOfTurnOfTableNecessaryToClose,
            admittedMeldsConfiguration = buildAdmittedMeldsConfiguration(),
            minimumPointsForOpening = Settings.minimumPointsToOpen,
            attachingCardsToExistingMeldsIsForbiddenBeforeOpening = Settings.canAttachCardToExistingMeldOnlyIfAlreadyOpened,
            jokerTakingFromExistingMeldsIsForbiddenBeforeOpening = Settings.canTakeJokerFromExistingMeldOnlyIfAlreadyOpened,
            closingRequiresHavingDiscardedACard = Settings.mandatoryDiscardCardToClose,
            requiredDiscardsCountForClosing = if (Settings.mandatoryDiscardCardToClose) 2 else 0,
            openingAndClosingAtSameTurnIsMandatory = Settings.mandatoryToOpenAndCloseInOneShot,
            openingAndClosingAtSameTurnIsForbidden = Settings.forbiddenToOpenAndCloseInOneShot,
            permitCloseWithoutPointsForOpening = Settings.canCloseInOneShotWithLessThanMinimumPointsToOpen,
            useImmediatelyJokerInTheCurrentCombination = Settings.useImmediatelyJokersTakenFromMeld,
            extraConditionToPermitClose =
                when {
                    // The first true flag wins, in this order, so if several close rules are on,
                    // the clean OR variant takes priority. minimumNumberOfCardsInSequenceToClose
                    // then becomes the adapter's pinnacolaSize when any of the four flags is on,
                    // and 0 when none is.
                    Settings.mandatoryAPokerOrMinimumNumberOfCardsInACleanSequenceToClose ->
                        ExtraConditionToPermitClose.pokerOrMinimumNumberOfCardsInASequenceClean

                    Settings.mandatoryAPokerOrMinimumNumberOfCardsInADirtySequenceToClose ->
                        ExtraConditionToPermitClose.pokerOrMinimumNumberOfCardsInASequenceDirty

                    Settings.mandatoryAPokerAndMinimumNumberOfCardsInACleanSequenceToClose ->
                        ExtraConditionToPermitClose.pokerAndMinimumNumberOfCardsInASequenceClean

                    Settings.mandatoryAPokerAndMinimumNumberOfCardsInADirtySequenceToClose ->
                        ExtraConditionToPermitClose.pokerAndMinimumNumberOfCardsInASequenceDirty

                    else ->
                        ExtraConditionToPermitClose.none
                },
            minimumNumberOfCardsInSequenceToClose =
                if (
                    Settings.mandatoryAPokerOrMinimumNumberOfCardsInACleanSequenceToClose ||
                    Settings.mandatoryAPokerOrMinimumNumberOfCardsInADirtySequenceToClose ||
                    Settings.mandatoryAPokerAndMinimumNumberOfCardsInACleanSequenceToClose ||
                    Settings.mandatoryAPokerAndMinimumNumberOfCardsInADirtySequenceToClose
                ) cardPointsDetectorAdapter.pinnacolaSize else 0,
            usageOfCardTakenFromPitToCloseTableDuringTheCurrentTurn = CardTakenFromDiscardPileUsage.useItImmediately,
            canTakeTheOnlyCardInTheDiscardPileWithoutUsingIt = Settings.canTakeTheOnlyCardInTheDiscardPileWithoutUsingIt,
            discardMode = AttachingCardDiscardMode.canBeFreelyDiscarded,
            discardedJokerLocksDiscardPile = Settings.discardedJokerLocksDiscardPile,
            canTakeMoreThanOneCardFromDiscardPile = Settings.canTakeMoreThanOneCardFromDiscardPile,
            mustTakeAllCardsOrNoneFromDiscardPile = Settings.mustTakeAllCardsOrNoneFromDiscardPile,
            useDiscardPileToRebuildEmptyStock = Settings.useDiscardPileToRebuildEmptyStock,
            discardPileIsShuffledWhenRebuildingStock = Settings.discardPileIsShuffledWhenRebuildingStock,
            adversairesOpeningStatus = adversairesOpeningStatus(),
            automaOpeningStatus = playerOpeningStatus(),
            canCreateMoreThanOneMeldAtATime = Settings.admittedToCreateMoreThanOneMeldAtEachTurn,
            // card sets considered for discarding, per automa strength
            linkedMapOf(
                EPlayerStrength.strong to emptyList(),
                EPlayerStrength.medium to listOf(
                    DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
                    DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,
                    DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
                    DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine
                ),
                EPlayerStrength.weak to listOf(
                    DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheFormanoGiochiInMano,
                    DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
                    DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
                    DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,
                    DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliAdAltreCarteDellaMano,
                    DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
                    DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
                    DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine
                )
            ),
            isAManipulationRummyGame = Settings.isAManipulationRummyGame,
            hasTeams = Settings.hasTeams,
            discardingTouchedCardTakenFromTheDiscardPileUndosToTurnBegin = Settings.discardingTouchedCardTakenFromTheDiscardPileUndosToTurnBegin,
            currentPlayerTableLocation = GameManager.game.currentPlayer.gameTableLocation,
            isClockwise = Settings.playInClockwiseOrder,
            playersCount = GameManager.game.players.size,
            canReplaceAndMoveJokerOrPinellaInItsMeld = Settings.canReplaceAndMoveJokerOrPinellaInItsMeld,
            sequenceOrientationAscendingElseDescendingOrFreeIfOptional =  sequenceOrientationAscendingElseDescendingOrFreeIfOptional(),
            stupidMovesDetector = PinnacolaStupidMovesDetector(),
        )

}
