/*
 * Produces one Machiavelli turn for the computer player. It builds a generator configuration from
 * Settings and the live game, snapshots the state as GeneratorData, chooses a named generation
 * flow and runs AutomaticMovesGenerator with a callback. The returned branches pass through a
 * local significance filter and then the configuration's stupid-moves detector. If nothing
 * survives, the snapshot itself is turned into a minimal draw-and-pass or pass-only branch.
 * AutomaticMovesSelector then picks one branch with a strategy chosen by game type, and the
 * inherited executeSelectedMoves delivers it to the completion. The cancelled flag inherited from
 * the base adapter is checked on callback entry and again inside selectMoves.
 */
package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.mach

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.meldsutils.RummiesAutomaEngineAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.meldgenDebug
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.meldgenDebugEnd
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.meldgenDebugMessage
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.MeldsGeneratorProfiler
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AdversairesOpeningStatus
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
import com.telvezo.android.cards.startupmanager.modules.settings.model.mandatoryDiscardCardToClose
import com.telvezo.android.cards.startupmanager.modules.settings.model.mandatoryToOpenAndCloseInOneShot
import com.telvezo.android.cards.startupmanager.modules.settings.model.minimumCountOfTurnOfTableNecessaryToClose
import com.telvezo.android.cards.startupmanager.modules.settings.model.minimumPointsToOpen
import com.telvezo.android.cards.startupmanager.modules.settings.model.mustTakeAllCardsOrNoneFromDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.playInClockwiseOrder
import com.telvezo.android.cards.startupmanager.modules.settings.model.takingCardFromStockPassesTurnToNextPlayer
import com.telvezo.android.cards.startupmanager.modules.settings.model.useDiscardPileToRebuildEmptyStock
import com.telvezo.android.cards.startupmanager.modules.settings.model.useImmediatelyJokersTakenFromMeld

class MachiavelliRummiesAutomaEngineAdapter: RummiesAutomaEngineAdapter() {

    /**
     * The completion is reached only through executeSelectedMoves. If the run is cancelled, or the
     * selector returns null, nothing here calls it.
     */
    override fun generaMosseDaEffettuare(completion: (mosseDaEffettuare: List<CPlayerMove>) -> Unit) {
        MeldsGeneratorProfiler.shared.setup()
        val cardPointsDetectorAdapter = MachiavelliCardsPointsDetectorAdapter()
        val generatorStrengthTuner = MachiavelliGeneratorStrengthTuner()
        val generatorConfiguration = buildGeneratorConfiguration()
        val generatorDataAnalyzer = GeneratorDataAnalyzer(generatorConfiguration)
        // gameState is the pre-move snapshot. It is used later as the baseline hand for the first
        // filter and, when nothing survives filtering, as the carrier of the fallback moves.
        val gameState = GeneratorDataFactory.buildInputData(generatorDataAnalyzer)
        // The flow is chosen from the live game's per-player draw history plus the snapshot's
        // stock, before any generation starts.
        val flowName = flowName(gameState)

        // The generator is stored in the inherited field rather than a local, so it stays
        // reachable outside this call. A fresh instance replaces it on every call.
        movesGenerator = AutomaticMovesGenerator()
        // The chosen flow name and a fixed subflow name are passed together. The closure captures
        // gameState, the configuration, the analyzer and both adapters, so they are still
        // available whenever results arrive.
        movesGenerator!!.generateMoves(gameState, generatorConfiguration, cardPointsDetectorAdapter, generatorStrengthTuner,
            flowName, "MachiavelliCannibalizzazioniComplesseSubflowFlow") { movesGeneratorResult ->
            if (!this.cancelled) {
                meldgenDebugMessage("MachiavelliAutoma ---- GENERATED ${movesGeneratorResult.size} BRANCHES")
                // Primo Filtro: Filtro via i branch palesemente non significativi --------------------------------------------------------------------------
                val filteredResult1 = this.filterAwayNonSignificantMovesGeneratorResults(gameState, movesGeneratorResult)
                meldgenDebugMessage("MachiavelliAutoma ---- FILTERED ${filteredResult1.size} BRANCHES")
                // Secondo Filtro: Filtro via mosse stupide --------------------------------------------------------------------------------------------
                var filteredResult =
                    generatorConfiguration.stupidMovesDetector.filterAwayStupidResults(
                        filteredResult1,
                        CardPointsDetector(cardPointsDetectorAdapter, gameState.pack),
                        generatorConfiguration,
                        generatorDataAnalyzer
                    ).toMutableList()
                meldgenDebugMessage("MachiavelliAutoma ---- FILTERED STUPID MOVES ${filteredResult.size} BRANCHES")
                // With both filters leaving nothing, gameState becomes the only candidate and its
                // generatedMoves are overwritten, so the selector always receives at least one
                // branch.
                if (filteredResult.isEmpty()) {
                    meldgenDebugMessage("MachiavelliAutoma ---- Generating Minimal End Turn Moves TakeCardFromStockMove? plust PassTurnToNextPlayerMove")
                    // FORZO ALMENO UN TakeCardFromStockMove se c'è uno stock
                    if (GameManager.game.pack.cards.size > 0) {
                        gameState.generatedMoves.clear()
                        gameState.generatedMoves.add(TakeCardFromStockMove(listOf(GameManager.game.pack.cards.first().uid)))
                        gameState.generatedMoves.add(PassTurnToNextPlayerMove())
                        // Here filteredResult is empty, so plus yields a one-element list holding
                        // the snapshot.
                        filteredResult = filteredResult.plus(gameState).toMutableList()
                    } else {
                        // With no pack cards left, the only fallback is a plain pass.
                        gameState.generatedMoves.clear()
                        gameState.generatedMoves.add(PassTurnToNextPlayerMove())
                        filteredResult = filteredResult.plus(gameState).toMutableList()
                    }
                }
                // Selezione del miglior branch ------------------------------------------------------------------------------------------
                val selectedGeneratorData = this.selectMoves(filteredResult, generatorConfiguration, cardPointsDetectorAdapter, generatorStrengthTuner)
                if (selectedGeneratorData != null) {
                    // Esecuzione Mosse selezionate ------------------------------------------------------------------------------------------
                    executeSelectedMoves(selectedGeneratorData, completion)
                }
            }
        }

        // stackTrace[0] is the frame that created the Throwable, so this logs this method's own
        // name.
        meldgenDebugEnd("MachiavelliAutoma  #${Throwable().stackTrace[0].methodName}")
    }

    /**
     * Cerca i moves generator results che appaiono meno significativi, e li filtra via.
     */
    private fun filterAwayNonSignificantMovesGeneratorResults(inputDataAnteMovesGeneration: GeneratorData, movesGeneratorResult: List<GeneratorData>): List<GeneratorData> {
        // Build hand decks prima delle mosse
        val handDeckUidsAnteMoves = inputDataAnteMovesGeneration.playerHand.cards.map { it.uid }.toSet()
        // Filtra via generatori insignificanti
        return buildList {
            // Each branch is added at most once, because the when below takes only its first
            // matching case.
            for (generatorData in movesGeneratorResult) {
                when {
                    // A bare draw-then-pass is kept even though the hand grew by one card.
                    generatorData.generatedMoves.size == 2 && generatorData.generatedMoves[0] is TakeCardFromStockMove && generatorData.generatedMoves[1] is PassTurnToNextPlayerMove -> {
                        add(generatorData)
                    }
                    // A pass-only branch is kept as it is, with the hand unchanged.
                    generatorData.generatedMoves.size == 1 && generatorData.generatedMoves[0] is PassTurnToNextPlayerMove -> {
                        add(generatorData)
                    }
                    // An empty final hand is kept however it was reached, since the player went
                    // out.
                    generatorData.playerHand.cards.size == 0 -> {
                        add(generatorData)
                    }
                    else -> {
                        // Tiene solo i branch in cui la mano finale è un sottoinsieme stretto della mano iniziale
                        val handUidsAfterMove = generatorData.playerHand.cards.map { it.uid }.toSet()

                        // This compares uid sets, so duplicate uids collapse. For example, a hand
                        // {a,b,c,d} ending as {a,c} is kept. Ending as {a,c,x} is dropped: the
                        // size is 3 < 4, but x was not in the starting hand. An unchanged hand is
                        // dropped as well.
                        if (handUidsAfterMove.size < handDeckUidsAnteMoves.size && handDeckUidsAnteMoves.containsAll(handUidsAfterMove)) {
                            add(generatorData)
                        }
                    }
                }
            }
        }
    }

    /**
     * The cancelled flag is read twice, before logging and again after creating the selector, so a
     * cancel arriving in between still returns null before selection.
     */
    private fun selectMoves(movesGeneratorResult: List<GeneratorData>, settings: GeneratorConfiguration, cardPointsDetectorAdapter: CardPointsDetectorAdapter, generatorStrengthTuner: GeneratorStrengthTunerProtocol): GeneratorData? {
        if (cancelled) return null
        meldgenDebugMessage("MachiavelliAutoma ---- SELECTING BRANCH ----")
        meldgenDebug(movesGeneratorResult)
        val movesSelector = AutomaticMovesSelector()
        if (cancelled) return null
        // Score games minimize the points left in hand, and every other type minimizes the card
        // count. Both strategies prefer an empty hand first. A null eventualGame or infos falls
        // into the else case.
        val strategy = when {
            GameManager.eventualGame?.infos?.type == CGameType.score -> MovesSelectionStrategy.zeroCardsInHandOtherwiseMinimumPointsInHand
            GameManager.eventualGame?.infos?.type == CGameType.single -> MovesSelectionStrategy.zeroCardsInHandOtherwiseMinimumCardsCountInHand
            else -> MovesSelectionStrategy.zeroCardsInHandOtherwiseMinimumCardsCountInHand
        }
        val selectedGeneratorData = movesSelector.selectMovesToBeExecuted(
            movesGeneratorResult,
            settings,
            cardPointsDetectorAdapter,
            generatorStrengthTuner,
            strategy
        )
        meldgenDebugMessage("MachiavelliAutoma ---- SELECTED BRANCH ----")
        selectedGeneratorData?.let { meldgenDebug(it) }
        if (selectedGeneratorData == null) {
            meldgenDebugMessage("no GeneratorData selected")
        }
        return selectedGeneratorData
    }

    private fun buildGeneratorConfiguration(): GeneratorConfiguration{

        // Ciclo corrente: turni giocati diviso giocatori non eliminati
        var turnoCorrente = GameManager.currentMatchPlayedTurnsCount()
        // This is integer division: 9 played turns with 4 non-eliminated players gives cycle 2. It
        // needs at least one non-eliminated player, since dividing by zero throws
        // ArithmeticException.
        val cicloCorrente = turnoCorrente / GameManager.nonEliminatedPlayersCount()


        // Arguments are positional, so their order must match GeneratorConfiguration's
        // constructor. The literals and fixed enums here are not read from Settings. In
        // particular, opponents are passed as allOpened and the current player as alreadyOpened,
        // whatever the table shows.
        val generatorConfiguration = GeneratorConfiguration(
            Settings.hasDiscardPile,
            Settings.takingCardFromStockPassesTurnToNextPlayer,
            currentPlayerStrength(),
            cicloCorrente,
            Settings.minimumCountOfTurnOfTableNecessaryToClose,
            buildAdmittedMeldsConfiguration(),
            Settings.minimumPointsToOpen,
            Settings.canAttachCardToExistingMeldOnlyIfAlreadyOpened,
            Settings.canTakeJokerFromExistingMeldOnlyIfAlreadyOpened,
            Settings.mandatoryDiscardCardToClose,
            -1,
            Settings.mandatoryToOpenAndCloseInOneShot,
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
            AdversairesOpeningStatus.allOpened,
            PlayerOpeningStatus.alreadyOpened,
            Settings.admittedToCreateMoreThanOneMeldAtEachTurn,
            null,
            Settings.isAManipulationRummyGame,
            Settings.hasTeams,
            Settings.discardingTouchedCardTakenFromTheDiscardPileUndosToTurnBegin,
            GameManager.game.currentPlayer.gameTableLocation,
            Settings.playInClockwiseOrder,
            GameManager.game.players.size,
            Settings.canReplaceAndMoveJokerOrPinellaInItsMeld,
            sequenceOrientationAscendingElseDescendingOrFreeIfOptional(),
            MachiavelliStupidMovesDetector()
        )
        return generatorConfiguration
    }

    /**
     * Verifica se almeno un altro giocatore non ha pescato dal mazzo durante il suo ultimo turno.
     */
    private fun iGiochiSulCampoSonoVariatiDallUltimoTurnoDelGiocatoreCorrente(): Boolean {
        // Other players are recognized by gameTableLocation, not by object identity. The loop
        // returns true at the first one found, and false when every other player drew or no other
        // player is seated.
        val state = GameManager.game
        val currentPlayer = state.currentPlayer
        for (player in state.players) {
            if (player.gameTableLocation != currentPlayer.gameTableLocation) {
                if (!player.tookACardFromStockDuringHisLastTurn()) {
                    return true
                }
            }
        }
        return false
    }

    private fun ilGiocatoreCorrenteHaUnaCartaInPiuInManoRispettoAlTurnoPrecedente(): Boolean {
        // The result depends only on the current player's record of a stock draw on their previous
        // turn.
        val state = GameManager.game
        val currentPlayer = state.currentPlayer
        return currentPlayer.tookACardFromStockDuringHisPreviousTurn()
    }

    // Sceglie il flow in base a campo e mano invariati e allo stock vuoto o meno
    private fun flowName(inputData: GeneratorData): String {
        // The table counts as already computed only when every other player drew from stock on
        // their last turn and the current player did not draw on their previous one. For example,
        // if all opponents drew and we did not, an Untouched flow is chosen. The snapshot's stock
        // emptiness then picks between the two flows of each pair.
        val iGiochiNonSonoVariati = iGiochiSulCampoSonoVariatiDallUltimoTurnoDelGiocatoreCorrente() == false
        val iNostriGiochiNonSonoVariati = ilGiocatoreCorrenteHaUnaCartaInPiuInManoRispettoAlTurnoPrecedente() == false
        val configurazioneDiCampoGiaCalcolata = iGiochiNonSonoVariati && iNostriGiochiNonSonoVariati

        val flowName: String
        if (configurazioneDiCampoGiaCalcolata) {
            if (inputData.stock.cards.isEmpty()) {
                flowName = "MachiavelliFlowWithUntouchedGamesAndHandAndEmptyStock"
            } else {
                flowName = "MachiavelliFlowWithUntouchedGamesAndHandAndNonEmptyStock"
            }
        } else {
            if (inputData.stock.cards.isEmpty()) {
                flowName = "MachiavelliFlowWithEmptyStock"
            } else {
                flowName = "MachiavelliFlowWithNonEmptyStock"
            }
        }
        return flowName
    }

    private fun debugCheckCoerenzaInputData(inputData: GeneratorData) {
    }
}
