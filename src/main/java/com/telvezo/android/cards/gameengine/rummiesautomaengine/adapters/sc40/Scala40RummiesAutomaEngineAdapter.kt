/*
 * Plays one automated turn: it reads the global Settings and the current GameManager game into a
 * GeneratorConfiguration, turns the table into GeneratorData, and runs an AutomaticMovesGenerator
 * over a named flow. When the top discard-pile card could be useful and the rules allow taking it,
 * a discard-pile flow runs first. Its branches are filtered for stupid moves and passed to an
 * AutomaticMovesSelector, and only an empty or unselectable result falls through to a stock flow.
 * The stock flow ends either in a selected branch or in a forced take-and-discard of the first
 * stock card. The generation callbacks and selectMoves check cancelled, and completion is handed
 * to executeSelectedMoves rather than called here.
 */
package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.sc40

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.meldsutils.RummiesAutomaEngineAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPlayerStrength
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.MeldsGeneratorProfiler
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.meldgenDebug
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.meldgenDebugMessage
import com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils.meldgenDebugStart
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
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.DiscardCardToDiscardPileGeneratorOperation
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.DiscardCardToPitMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromStockMove
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.attachingCardDiscardMode
import com.telvezo.android.cards.startupmanager.modules.settings.model.admittedToCreateMoreThanOneMeldAtEachTurn
import com.telvezo.android.cards.startupmanager.modules.settings.model.canAttachCardToExistingMeldOnlyIfAlreadyOpened
import com.telvezo.android.cards.startupmanager.modules.settings.model.canCloseInOneShotWithLessThanMinimumPointsToOpen
import com.telvezo.android.cards.startupmanager.modules.settings.model.canReplaceAndMoveJokerOrPinellaInItsMeld
import com.telvezo.android.cards.startupmanager.modules.settings.model.canTakeACardFromTheDiscardPileWithoutUsingItIfAlreadyOpened
import com.telvezo.android.cards.startupmanager.modules.settings.model.canTakeCardFromDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.canTakeCardFromDiscardPileOnlyAfterHavingOpenend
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
import com.telvezo.android.cards.startupmanager.modules.settings.model.pointsToCompletePointBasedGame
import com.telvezo.android.cards.startupmanager.modules.settings.model.takingCardFromStockPassesTurnToNextPlayer
import com.telvezo.android.cards.startupmanager.modules.settings.model.useDiscardPileToRebuildEmptyStock
import com.telvezo.android.cards.startupmanager.modules.settings.model.useImmediatelyJokersTakenFromMeld
import com.telvezo.android.cards.utils.onmFatalError

/**
 * The adapter declares no fields of its own; cancelled and movesGenerator are read and written
 * here without being declared in this class.
 */
class Scala40RummiesAutomaEngineAdapter : RummiesAutomaEngineAdapter() {
	companion object {
		/**
		 * Maps the opening state to the discard-pile flow name, and being already opened takes
		 * priority, so existingMelds only matters for a player who has not opened. Example:
		 * alreadyOpened=false with existingMelds=true gives the NotYetOpened name, while false
		 * with false gives the NoMeldsOnGameField name.
		 */
		private fun generaMosseDaEffettuareTakeCardFromPitFlowName(alreadyOpened: Boolean, existingMelds: Boolean): String {
			if (alreadyOpened)
				return "Scala40FlowAlreadyOpenedTakeCardFromPit"
			else if (existingMelds)
				return "Scala40FlowNotYetOpenedTakeCardFromPit"
			else
				return "Scala40FlowNotYetOpenedNoMeldsOnGameFieldTakeCardFromPit"
		}

		/**
		 * Same three-way choice as the discard-pile helper, for the stock flow names; the main
		 * flow calls both with the same two flags, so the two helpers must stay in step.
		 */
		private fun generaMosseDaEffettuareTakeCardFromStockFlowName(alreadyOpened: Boolean, existingMelds: Boolean): String {
			if (alreadyOpened)
				return "Scala40FlowAlreadyOpenedTakeCardFromStock"
			else if (existingMelds)
				return "Scala40FlowNotYetOpenedTakeCardFromStock"
			else
				return "Scala40FlowNotYetOpenedNoMeldsOnGameFieldTakeCardFromStock"
		}
	}

	/**
	 * Entry point for one turn, with the result delivered through completion via
	 * executeSelectedMoves. If cancelled becomes true during generation or selection, the turn
	 * stops and completion is not reached from here.
	 */
	override fun generaMosseDaEffettuare(completion: (List<CPlayerMove>) -> Unit) {
		MeldsGeneratorProfiler.shared.setup()

		// 0. prendo i dati principali caratterizzanti la situazione
		val count = GameManager.eventualGame?.discardPile?.cards?.size ?: 0
		val settings = buildGeneratorConfiguration(count)

		// 0.5. prendo i dati principali caratterizzanti la situazione
		val dataAnalyzer = GeneratorDataAnalyzer(settings)
		// inputData is built once and shared by both flows. The stock fallback receives this same
		// object, and the emergency move in the stock flow appends to its generatedMoves.
		val inputData = GeneratorDataFactory.buildInputData(dataAnalyzer)
		val existingMelds = inputData.areThereExistingMelds()
		// The status is the one before the turn begins, so it stays fixed while the flows run and
		// picks the flow names for both attempts.
		val hasAlreadyOpened = settings.playerOpeningStatusBeforeTurnBegins == PlayerOpeningStatus.alreadyOpened

		// 1. stampo i dati de logging
		meldgenDebugStart("ONMRummiesAutomaEngineScala40Adapter" + " ( #" + Throwable().stackTrace[0].methodName + ")")
		meldgenDebug(inputData)

		// 1.2 inizializzazione task iniziali
		val strengthTuner = Scala40GeneratorStrengthTuner()
		// The same tuner and points adapter instances are passed to generation, filtering and
		// selection in both flows.
		val cardPointsDetectorAdapter = Scala40CardsPointsDetectorAdapter()

		// 2. provo per prima cosa a pescare una carta dalla pila degli scarti
		val firstPitCardIsUsefulToTake = dataAnalyzer.firstCardInThePitCouldBeUseful(inputData, fromTheEngineMainWorkflow = true)
		// The discard pile is tried only when the analyzer judges the top card useful, the rules
		// allow taking from the pile at all, and either the pile is not reserved for opened
		// players or this player has already opened. Example: a useful card with the pile allowed,
		// the restriction on and the player not opened goes straight to the stock flow.
		if (firstPitCardIsUsefulToTake && Settings.canTakeCardFromDiscardPile && ((!Settings.canTakeCardFromDiscardPileOnlyAfterHavingOpenend) || hasAlreadyOpened)) {
			// A new generator replaces any earlier one held in movesGenerator before generation
			// starts.
			movesGenerator = AutomaticMovesGenerator()
			movesGenerator!!.generateMoves(
				inputData,
				settings,
				cardPointsDetectorAdapter,
				strengthTuner,
				generaMosseDaEffettuareTakeCardFromPitFlowName(hasAlreadyOpened, existingMelds)
			) { movesGeneratorResult ->
				if (cancelled)
					// A cancellation that arrives while branches are generated drops the result,
					// so nothing is filtered, selected or executed.
					return@generateMoves
				meldgenDebugMessage("Scala40Automa ---- TAKING CARD FROM PIT GENERATED " + movesGeneratorResult.size + " BRANCHES")

				// 2.2 provo ad eliminare dal movesGeneratorResult le mosse che potrebbero essere considerate stupide e poi vado avanti con le normali operazioni
				val filteredMovesGeneratorResult = settings.stupidMovesDetector.filterAwayStupidResults(
					movesGeneratorResult, CardPointsDetector(cardPointsDetectorAdapter, inputData.pack), settings, dataAnalyzer
				)
				// The filtering above reuses the analyzer that produced inputData, so it judges
				// branches against the same view of the table.
				meldgenDebugMessage("Scala40Automa ---- TAKING CARD FRMO PIT FILTERED " + filteredMovesGeneratorResult.size + " BRANCHES")

				// 2.3. proseguo a generare le mosse pescando una carta dal tallone
				if (filteredMovesGeneratorResult.size == 0)
					// When every discard-pile branch is filtered away, the turn falls back to the
					// stock flow with the same inputData, settings and opening flags.
					generaEdEseguiMossePescandoUnaCartaDalTallone(inputData, settings, cardPointsDetectorAdapter, strengthTuner, generaMosseDaEffettuareTakeCardFromStockFlowName(hasAlreadyOpened, existingMelds), completion)
				else {
					// Passing true marks the branches as coming from the discard pile, so
					// selectMoves can pick its discard-pile strategy when the configuration lets
					// the taken card be used freely.
					val eventualSelectedMoves = selectMoves(filteredMovesGeneratorResult, true, settings, cardPointsDetectorAdapter, strengthTuner)
					// A null selection also falls back to the stock flow, so a card that only
					// looked useful does not end the turn without moves.
					if (eventualSelectedMoves != null)
						executeSelectedMoves(eventualSelectedMoves, completion)
					else
						generaEdEseguiMossePescandoUnaCartaDalTallone(inputData, settings, cardPointsDetectorAdapter, strengthTuner, generaMosseDaEffettuareTakeCardFromStockFlowName(hasAlreadyOpened, existingMelds), completion)
				}
			}
		} else
			generaEdEseguiMossePescandoUnaCartaDalTallone(inputData, settings, cardPointsDetectorAdapter, strengthTuner, generaMosseDaEffettuareTakeCardFromStockFlowName(hasAlreadyOpened, existingMelds), completion)
	}

	/**
	 * 3. genero le mosse pescando una carta dal tallone, scelgo la migliore e la eseguo.
	 */
	private fun generaEdEseguiMossePescandoUnaCartaDalTallone(inputData: GeneratorData, settings: GeneratorConfiguration, cardPointsDetectorAdapter: CardPointsDetectorAdapter, strengthTuner: GeneratorStrengthTunerProtocol, flowDefinitionName: String, completion: (List<CPlayerMove>) -> Unit) {
		// Checked before a new generator is created, so a turn cancelled during the discard-pile
		// attempt starts no stock generation.
		if (cancelled)
			return
		// 4.1
		movesGenerator = AutomaticMovesGenerator()
		// flowDefinitionName is one of the stock names from the companion helper, chosen by the
		// caller from the opening state.
		movesGenerator!!.generateMoves(
			inputData,
			settings,
			cardPointsDetectorAdapter,
			strengthTuner,
			flowDefinitionName
		) { movesGeneratorResult ->
			if (cancelled)
				return@generateMoves
			// The filtering below builds a fresh GeneratorDataAnalyzer from the same settings
			// instead of reusing the one created in generaMosseDaEffettuare.
			meldgenDebugMessage("Scala40Automa ---- TAKING CARD FROM STOCK GENERATED " + movesGeneratorResult.size + " BRANCHES")

			// 4.2 provo ad eliminare dal movesGeneratorResult le mosse che potrebbero essere considerate stupide e poi vado avanti con le normali operazioni
			val filteredMovesGeneratorResult = settings.stupidMovesDetector.filterAwayStupidResults(
				movesGeneratorResult, CardPointsDetector(cardPointsDetectorAdapter, inputData.pack), settings, GeneratorDataAnalyzer(settings)
			)

			meldgenDebugMessage("Scala40Automa ---- TAKING CARD FRMO STOCK FILTERED " + filteredMovesGeneratorResult.size + " BRANCHES")

			// 4.3. scegli il migliore e prosegui a generare le mosse pescando una carta dal tallone
			if (filteredMovesGeneratorResult.size == 0) {
				// nessuna mossa rimasta dopo il filtraggio: come ripiego si pesca la prima carta del tallone e la si scarta subito
				// (errore fatale se il tallone è vuoto)
				if (inputData.stock.cards.size == 0)
					onmFatalError("Impossibile To Generate Emergency Result GameManager.shared.eventualGame?.infos = " + GameManager.eventualGame?.infos)
				// The emergency branch is inputData itself, not a generated branch, so the two
				// moves are appended to the shared input's generatedMoves list.
				val forcedTheBestSelectedMove = inputData
				val firstCardInTheStock = forcedTheBestSelectedMove.stock.cards.first()
				// Both moves name the same card, the take through the card and the discard through
				// its UID. Example: if the first stock card is X, X is drawn and X is discarded.
				forcedTheBestSelectedMove.generatedMoves.add(TakeCardFromStockMove(listOf(firstCardInTheStock)))
				forcedTheBestSelectedMove.generatedMoves.add(DiscardCardToPitMove(firstCardInTheStock.UID))
				executeSelectedMoves(forcedTheBestSelectedMove, completion)
			} else {
				// Passing false tells selectMoves these branches started from the stock, so only
				// the strategies for the stock path are used.
				val eventualSelectedMoves = selectMoves(filteredMovesGeneratorResult, false, settings, cardPointsDetectorAdapter, strengthTuner)
				if (eventualSelectedMoves != null)
					executeSelectedMoves(eventualSelectedMoves, completion)
			}
		}
	}

	/**
	 * Returns one branch from the filtered results, or null when cancelled or when the selector
	 * returns none. The strategy depends on the game type and on whether the card came from the
	 * pile under the useItFreely usage.
	 */
	private fun selectMoves(movesGeneratorResult: List<GeneratorData>, cardTakenFromPit: Boolean, settings: GeneratorConfiguration, cardPointsDetectorAdapter: CardPointsDetectorAdapter, strengthTuner: GeneratorStrengthTunerProtocol): GeneratorData? {
		if (cancelled)
			return null
		meldgenDebugMessage("Scala40Automa ---- GENERATES BRANCHES ----")
		meldgenDebug(movesGeneratorResult)
		val selectedMoves: GeneratorData?
		// 5. ora, scegli il migliore tra i generatorResult generati
		val movesSelector = AutomaticMovesSelector()
		// Score games get the point-based strategy names. Example: a pile branch with useItFreely
		// gets the MinimumPointsInHand strategy, and any other case gets the one that takes and
		// discards only if none previously opened.
		if (GameManager.eventualGame != null && GameManager.game.infos.type == CGameType.score) {
			if (cancelled)
				return null
			selectedMoves = movesSelector.selectMovesToBeExecuted(
				movesGeneratorResult,
				settings,
				cardPointsDetectorAdapter,
				strengthTuner,
				if (cardTakenFromPit && settings.cardTakenFromDiscardPileUsage == CardTakenFromDiscardPileUsage.useItFreely) MovesSelectionStrategy.zeroCardsInHandOtherwiseConcreteMovesWithMinimumPointsInHandOtherwiseSomeNewUsefulCardFromPitInHandOtherwiseNil else MovesSelectionStrategy.zeroCardsInHandOtherwiseJustTakeAndDiscardIfNonePreviouslyOpenedOtherwiseMinimumPointsInHand
			)
		} else if (GameManager.eventualGame != null && GameManager.game.infos.type == CGameType.single) {
			// This branch and the final else pass identical arguments, so a game of any other
			// type, or no game at all, is handled like a single game.
			if (cancelled)
				return null
			selectedMoves = movesSelector.selectMovesToBeExecuted(
				movesGeneratorResult,
				settings,
				cardPointsDetectorAdapter,
				strengthTuner,
				if (cardTakenFromPit && settings.cardTakenFromDiscardPileUsage == CardTakenFromDiscardPileUsage.useItFreely) MovesSelectionStrategy.zeroCardsInHandOtherwiseConcreteMovesWithMinimumCardsCountInHandOtherwiseSomeNewUsefulCardFromPitInHandOtherwiseNil else MovesSelectionStrategy.zeroCardsInHandOtherwiseJustTakeAndDiscard
			)
		} else {
			// Reached also when eventualGame is null, and this else branch has its own cancelled
			// check before the selector runs.
			if (cancelled)
				return null
			selectedMoves = movesSelector.selectMovesToBeExecuted(
				movesGeneratorResult,
				settings,
				cardPointsDetectorAdapter,
				strengthTuner,
				if (cardTakenFromPit && settings.cardTakenFromDiscardPileUsage == CardTakenFromDiscardPileUsage.useItFreely) MovesSelectionStrategy.zeroCardsInHandOtherwiseConcreteMovesWithMinimumCardsCountInHandOtherwiseSomeNewUsefulCardFromPitInHandOtherwiseNil else MovesSelectionStrategy.zeroCardsInHandOtherwiseJustTakeAndDiscard
			)
		}

		// 6. stampo a schermo, dopo la preparazione dei dati, la selezione delle mosse relative
		meldgenDebugMessage("Scala40Automa ---- SELECTED BRANCH ----")
		if (selectedMoves != null)
			meldgenDebug(selectedMoves)
		else
			meldgenDebugMessage("no GeneratorData selected")
		return selectedMoves
	}


	/**
	 * Gathers the rule settings and the current table state into one GeneratorConfiguration. It
	 * reads GameManager.game without a null check.
	 */
	private fun buildGeneratorConfiguration(discardPileCardsCount: Int): GeneratorConfiguration {
		// The only-card rule wins when the pile holds exactly one card; otherwise the
		// already-opened setting decides between the conditional usage and the immediate usage.
		// Example: with the only-card setting on, a count of 1 gives useItFreely, while a count of
		// 2 moves on to the second test.
		val cardTakenFromDiscardPileUsage =
			if (Settings.canTakeTheOnlyCardInTheDiscardPileWithoutUsingIt && discardPileCardsCount == 1)
				CardTakenFromDiscardPileUsage.useItFreely
			else
				if (Settings.canTakeACardFromTheDiscardPileWithoutUsingItIfAlreadyOpened)
					CardTakenFromDiscardPileUsage.useItImmediatelyIfNotOpenedYetOtherwhiseUseItFreely
				else
					CardTakenFromDiscardPileUsage.useItImmediately
		// The attaching mode is stored in Settings as a string and converted here, and fromString
		// decides how an unrecognised value is handled.
		val attachingCardDiscardMode = AttachingCardDiscardMode.fromString(Settings.attachingCardDiscardMode)
		// Integer division turns the total turns played in the match into turns per non-eliminated
		// player. Example: 13 turns with 4 such players gives 3.
		val playerTurnsCount = GameManager.currentMatchPlayedTurnsCount() / GameManager.nonEliminatedPlayersCount()
		val mandatoryToOpenAndCloseInOneShot =
			if (partitaAPuntiConGiocatoreProssimoAlPunteggioDiUscita())
				!theGameSeemsStalledIncreaseOpponentStrength
			else
				Settings.mandatoryToOpenAndCloseInOneShot
		// The map is keyed by player strength and keeps insertion order through LinkedHashMap.
		// Strong gets an empty list, medium five UIDSSet values and weak eight.
		val discardOtherMeldsCardsDeniedEventually: MutableMap<EPlayerStrength, MutableList<DiscardCardToDiscardPileGeneratorOperation.UIDSSet>> = LinkedHashMap()
		discardOtherMeldsCardsDeniedEventually.put(EPlayerStrength.strong, ArrayList())
		discardOtherMeldsCardsDeniedEventually.put(
			EPlayerStrength.medium,
			mutableListOf(
				DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
				DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,
				DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
				DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
				DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine
			)
		)
		// Every medium entry also appears here. Weak adds carteDellaManoCheFormanoGiochiInMano,
		// carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori and
		// carteDellaManoCheSonoQuasiAccoppiabiliAdAltreCarteDellaMano.
		discardOtherMeldsCardsDeniedEventually.put(
			EPlayerStrength.weak,
			mutableListOf(
				DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheFormanoGiochiInMano,
				DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
				DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
				DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,
				DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliAdAltreCarteDellaMano,
				DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
				DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
				DiscardCardToDiscardPileGeneratorOperation.UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine
			)
		)
		// The arguments are positional, so their order must match the GeneratorConfiguration
		// constructor exactly. Many neighbouring ones are Boolean, and a swap between them would
		// still compile.
		return GeneratorConfiguration(
			Settings.hasDiscardPile,
			Settings.takingCardFromStockPassesTurnToNextPlayer,
			currentPlayerStrength(),
			playerTurnsCount,
			Settings.minimumCountOfTurnOfTableNecessaryToClose,
			buildAdmittedMeldsConfiguration(),
			Settings.minimumPointsToOpen,
			Settings.canAttachCardToExistingMeldOnlyIfAlreadyOpened,
			Settings.canTakeJokerFromExistingMeldOnlyIfAlreadyOpened,
			Settings.mandatoryDiscardCardToClose,
			2,
			mandatoryToOpenAndCloseInOneShot,
			Settings.forbiddenToOpenAndCloseInOneShot,
			Settings.canCloseInOneShotWithLessThanMinimumPointsToOpen,
			Settings.useImmediatelyJokersTakenFromMeld,
			ExtraConditionToPermitClose.none,
			0,
			cardTakenFromDiscardPileUsage,
			Settings.canTakeTheOnlyCardInTheDiscardPileWithoutUsingIt,
			attachingCardDiscardMode,
			Settings.discardedJokerLocksDiscardPile,
			Settings.canTakeMoreThanOneCardFromDiscardPile,
			Settings.mustTakeAllCardsOrNoneFromDiscardPile,
			Settings.useDiscardPileToRebuildEmptyStock,
			Settings.discardPileIsShuffledWhenRebuildingStock,
			adversairesOpeningStatus(),
			playerOpeningStatus(),
			Settings.admittedToCreateMoreThanOneMeldAtEachTurn,
			discardOtherMeldsCardsDeniedEventually,
			Settings.isAManipulationRummyGame,
			Settings.hasTeams,
			Settings.discardingTouchedCardTakenFromTheDiscardPileUndosToTurnBegin,
			GameManager.game.currentPlayer.gameTableLocation,
			Settings.playInClockwiseOrder,
			GameManager.game.players.size,
			Settings.canReplaceAndMoveJokerOrPinellaInItsMeld,
			sequenceOrientationAscendingElseDescendingOrFreeIfOptional(),
			Scala40StupidMovesDetector()
		)
	}

	/**
	 * True only for a score game in which the current player's latest score is within 6 points of
	 * the score that completes the game. Example: with a target of 101, a last score of 95 leaves
	 * a gap of 6 and gives true, and 94 leaves 7 and gives false. A score above the target gives a
	 * negative gap and also true.
	 */
	private fun partitaAPuntiConGiocatoreProssimoAlPunteggioDiUscita(): Boolean {
		// Only score games are checked; single games and any other type return false.
		if (GameManager.game.infos.type !== CGameType.score)
			return false

		// lastOrNull turns an empty score history into null, which leads to false below instead of
		// an exception.
		val playerLastScore: Int? =
			GameManager.game.currentPlayer.scores.lastOrNull()?.points

		if (playerLastScore != null)
			if (Settings.pointsToCompletePointBasedGame - playerLastScore <= 6)
				return true
			else
				return false
		else
			return false
	}
}
