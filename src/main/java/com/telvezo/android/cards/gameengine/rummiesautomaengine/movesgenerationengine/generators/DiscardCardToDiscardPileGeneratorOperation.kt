/*
 * Produces at most one move that takes a card out of the automa player's hand and puts it on the
 * pit (the discard pile) for the rummy moves-generation engine. inputCanBeProcessed runs first and
 * returns a reason code when no discard is allowed. generate then asks cardUIDToBeDiscarded to
 * build many labelled sets of hand uids, each describing a reason to keep a card. Cards in none of
 * these sets become the first candidates, and chooseCardUIDToBeDiscarded picks one of them by a
 * points-based criterion and the stupid-move detector. If no card passes, it recurses and releases
 * protected sets one at a time, lowering discardQuality each time. The chosen card is moved on a
 * deep clone of the input, and the move is recorded there.
 */
package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.ECard
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPack
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.CardPointsDetectorAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.ConcreteGeneratorExecutionFlow
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.DiscardStrategyHint
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorConfiguration
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorData
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorDataFixer
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorStrengthTunerProtocol
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.ResultCollectorEndOperation
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.DiscardCardToPitMove
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.mandatoryDiscardCardToClose
import com.telvezo.android.cards.startupmanager.modules.settings.model.setsWithRepeatedColorsAdmitted
import com.telvezo.android.cards.utils.onmFatalError
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlin.random.Random

/**
 * Every constructor argument is passed unchanged to AbstractGeneratorOperation. Members such as
 * input, settings, generatorDataAnalyzer, cardsPointsDetector and fixedInput are used below but
 * are not declared in this class.
 */
class DiscardCardToDiscardPileGeneratorOperation(
    input: GeneratorData,
    settings: GeneratorConfiguration,
    meldsChecker: MeldsChecker,
    cardsPointsDetectorAdapter: CardPointsDetectorAdapter,
    generatorStrengthTuner: GeneratorStrengthTunerProtocol,
    concreteGeneratorExecutionFlow: ConcreteGeneratorExecutionFlow,
    resultCollector: ResultCollectorEndOperation,
    debugConcreteGenerationClassName: String,
    depth: Int,
    depthUUID: String,
    timeoutLimited: Boolean,
    generateMovesStartTime: Long,
    resetsGenerateMovesStartTimeOnItsSons: Boolean,
    flowDefinitionName: String,
    subflowDefinitionName: String?
) : AbstractGeneratorOperation (
    input = input,
    settings = settings,
    meldsChecker = meldsChecker,
    cardsPointsDetectorAdapter = cardsPointsDetectorAdapter,
    generatorStrengthTuner = generatorStrengthTuner,
    concreteGeneratorExecutionFlow = concreteGeneratorExecutionFlow,
    resultCollector = resultCollector,
    debugConcreteGenerationClassName = debugConcreteGenerationClassName,
    depth = depth,
    depthUUID = depthUUID,
    timeoutLimited = timeoutLimited,
    generateMovesStartTime = generateMovesStartTime,
    resetsGenerateMovesStartTimeOnItsSons = resetsGenerateMovesStartTimeOnItsSons,
    flowDefinitionName = flowDefinitionName,
    subflowDefinitionName = subflowDefinitionName
){

    /**
     * Emits at most one result through addGeneratorDataResult. When the selection returns the
     * sentinel uid 127, the method returns without adding anything, so the caller sees no discard
     * branch for this input.
     */
    override suspend fun generate() {

        // Runs inside coroutineScope so that isActive reflects the caller's cancellation state.
        // The whole selection happens in this one block, with no suspension point after the first
        // check.
        coroutineScope {

            // If the coroutine was cancelled, no selection is attempted and no result is produced.
            if (!isActive) return@coroutineScope

            // Returns the chosen uid together with its discardQuality. The quality is 0 for a card
            // chosen from the first candidate set, and it falls by one for each recovery step that
            // chooseCardUIDToBeDiscarded had to take.
            val result = cardUIDToBeDiscarded(input.pack)
            val cardUIDToBeDiscarded = result.cardUID
            val discardQualityDegradation = result.discardQuality

            // the uid 127 marks that no card can be discarded
            if (cardUIDToBeDiscarded != 127.toByte()) {

                // The selection above reads input; the hand, pit and move-list edits below are
                // made only on the object that deepClone returns.
                val data = input.deepClone()
                val cardsByUID = data.pack.cardsByUID
                // The `!!` throws if the uid is missing from the cloned pack. The selection only
                // returns the uid of a card that is in the hand, or a uid whose card it found in
                // input.pack.
                val theCardBeingDiscarded = cardsByUID[cardUIDToBeDiscarded]!!

                // The card leaves the hand by uid, and the card object taken from the clone's own
                // pack is appended to the pit. The hand and the pit therefore stay consistent
                // within the clone.
                data.playerHand.remove(cardUIDToBeDiscarded)
                data.pit.add(theCardBeingDiscarded)

                // The move stores the card uid and the quality level. For example, a card found
                // only after two recovery steps carries discardQuality -2.
                val discardMove = DiscardCardToPitMove(
                    theCardBeingDiscarded.uid,
                    discardQualityDegradation,
                )
                // Appends to the list of moves generated so far on this branch, so the discard
                // follows any earlier moves of the same turn.
                data.generatedMoves.add(discardMove)

                // Hands the modified clone to the base class, which passes it on to the rest of
                // the execution flow and the result collector.
                addGeneratorDataResult(data)
            }

        }
    }

    /**
     * Runs the checks in a fixed order and returns the first reason that blocks the discard, or
     * yes when all of them pass. The cheap cancellation and timeout checks come before any work on
     * the game state.
     */
    override fun inputCanBeProcessed(isActive: Boolean): GeneratorOperationCanBeProcessed {

        // Function 1: Check if the operation was cancelled
        if (!isActive) {
            // Cancellation wins over every other reason, and nothing after this point is computed.
            return GeneratorOperationCanBeProcessed.noOperationCancelled
        }

        // Function 2: Check if the processing should stop due to time exhaust and completed execution flow
        if (stopProcessingBecauseTimeExhaustedAndAtLeastOneExectuionFlowWasCompleted()) {
            // This stops further branching only after the time budget is spent and at least one
            // execution flow has already completed. This way a result is always available before
            // the search is cut short.
            return GeneratorOperationCanBeProcessed.noStopProcessingBecauseTimeExhaustedAndAtLeastOneExectuionFlowWasCompleted
        }

        // The fixer is built with the same analyzer used elsewhere. Its output is stored in
        // fixedInput only after cancellation and timeout have been ruled out.
        val fixer = GeneratorDataFixer(generatorDataAnalyzer)
        this.fixedInput = fixer.fixCardTakenFromPitIfNecessary(input)

        // Function 3: Check if the player hand is empty
        if (this.input.playerHand.cards.isEmpty()) {
            // With an empty hand there is nothing to discard. This also guarantees that
            // cardUIDToBeDiscarded never sees a hand of 0 cards, so its 1-card branch and its
            // 2-or-more branch cover every case.
            return GeneratorOperationCanBeProcessed.noCannotDiscardFromHandNoCardsLeftInPlayerHand
        }

        // Function 4: Check if there are failed final checks before passing the turn to the next player
        if (generatorDataAnalyzer.failedToPassFinalChecksBeforePassingTurnToTheNextPlayer(
                gameInput = this.input,
                cardsPointsDetector = this.cardsPointsDetector,
                operation = this)) {
            return GeneratorOperationCanBeProcessed.noFailedToPassFinalChecksBeforePassingTurnToTheNextPlayer
        }

        // Blocks a discard that would leave exactly the configured number of cards in hand, but
        // only for medium or strong automa. Example: setting 2, hand of 3, turn began with 5 cards
        // gives noTryingToAvoidIncarto. If the turn began with exactly 2 cards, or the setting is
        // 0, the rule does not apply.
        if (this.input.numberOfCardsInPlayerHandAtTurnBegin != this.settings.numberOfCardsToBeAvoidedInHandAfterDiscard &&
            this.settings.numberOfCardsToBeAvoidedInHandAfterDiscard > 0 &&
            this.input.playerHand.cards.count() == settings.numberOfCardsToBeAvoidedInHandAfterDiscard + 1 &&
            settings.automaStrength.isMediumOrStrong) {
            return GeneratorOperationCanBeProcessed.noTryingToAvoidIncarto
        }

        // The two settings variants protect different cards. With the undo setting on, the card to
        // protect is the deepest card taken from the pit. Otherwise it is the only card that was
        // in the pit when the turn began. Either way the check only blocks the discard when that
        // card is the last one in hand.
        if (settings.discardingTouchedCardTakenFromTheDiscardPileUndosToTurnBegin) {
            if (generatorDataAnalyzer.theOnlyCardOnMyHandIsTheDeepestCardTakenFromPit(gameInput = this.input)) {
                return GeneratorOperationCanBeProcessed.noCannotDiscardCardTakenFromPitThisWouldCauseUndo
            }
        } else {
            if (generatorDataAnalyzer.theOnlyCardOnMyHandIsTheOnlyPresentInPitAtTurnBegin(gameInput = this.input)) {
                return GeneratorOperationCanBeProcessed.noCannotDiscardCardTakenFromPitThisWouldCauseUndo
            }
        }

        // Reached only when every check above passed.
        return GeneratorOperationCanBeProcessed.yes

    }

    fun randomElement(set: Set<Byte>): Byte {
        return set.elementAt(Random.nextInt(set.size))
    }

    /**
     * The three ways the candidate list is ordered before the stupid-move filter. random shuffles
     * a tier of candidates. The other two constants sort candidates by descending or ascending
     * points through generatorDataAnalyzer.
     */
    enum class CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio {
        random,
        preferisciLoScartoDiCarteConValorePiuAlto,
        preferisciLoScartoDiCarteConValorePiuBasso,
    }

    /**
     * cardUID holds either a hand uid or the sentinel 127. discardQuality is the level at which
     * the choice was made, 0 or below.
     */
    private data class CardUIDToBeDiscardedResult(val cardUID: Byte, val discardQuality: Int)

    /**
     * Pairs a set label with the hand uids it protects. canBeDiscardedIfDoubleCard is read only
     * when double cards are recovered: a double card found in any set with this flag false stays
     * excluded from that recovery.
     */
    private class LabeledCardsUIDS(
        val label: UIDSSet,
        uids: List<Byte>,
        val canBeDiscardedIfDoubleCard: Boolean,
        settings: GeneratorConfiguration
    ) {

        /**
         * This list is mutable so that the caller can later remove uids from it, as is done for
         * the two pit-pairing sets when the next-player set is not empty.
         */
        var uids: MutableList<Byte>

        init {
            // The automa strength can configure whole labels to be ignored. When that happens the
            // set starts empty, so it protects no card from discard and offers none during
            // recovery.
            this.uids = uidsIndebolitiIfNecessary(label,uids,settings).toMutableList()
        }

        companion object {
            /**
             * An empty set with the flag false. It stands in for a search that was not run, so
             * that later code can treat every label the same way.
             */
            fun empty(label: UIDSSet, settings: GeneratorConfiguration): LabeledCardsUIDS {
                return LabeledCardsUIDS(label, listOf(), false, settings)
            }

            // the sets configured as filterable for the current automa strength are emptied
            private fun uidsIndebolitiIfNecessary(label: UIDSSet,uids: List<Byte>,settings: GeneratorConfiguration): List<Byte> {
                // The setting maps each automa strength to the labels that may be emptied. A null
                // map, or no entry for the current strength, leaves the uids unchanged. For
                // example, if the entry for the current strength contains doubleCardsUIDSInHand,
                // that set is emptied whatever the analyzer found.
                val cardsSetsThatCanBeFilteredDuringDiscardOperationExecution = settings.cardsSetsThatCanBeFilteredDuringDiscardOperationExecution
                if (cardsSetsThatCanBeFilteredDuringDiscardOperationExecution != null) {
                    val filterableSets = cardsSetsThatCanBeFilteredDuringDiscardOperationExecution[settings.automaStrength]
                    if (filterableSets != null && filterableSets.contains(label)) {
                        return listOf()
                    }
                }
                return uids
            }

        }

    }

    /**
     * The labels of the protecting sets, used as keys in the strength-to-filterable-labels
     * setting. Each constant's type string is identical to its constant name.
     */
    enum class UIDSSet(val type: String) {
        carteInManoCheCorrispondonoAJokersOPinelle("carteInManoCheCorrispondonoAJokersOPinelle"),
        carteInManoChePossonoPrendereStrictJokers("carteInManoChePossonoPrendereStrictJokers"),
        carteInManoChePossonoPrendereStrictPinellas("carteInManoChePossonoPrendereStrictPinellas"),
        carteInManoChePossonoEssereAttaccateAMieiGiochiSulCampo("carteInManoChePossonoEssereAttaccateAMieiGiochiSulCampo"),
        carteInManoChePossonoEssereAttaccateAGiochiDelTeamAvversarioSulCampo("carteInManoChePossonoEssereAttaccateAGiochiDelTeamAvversarioSulCampo"),
        carteDellaManoCheSonoAccoppiabiliAdAltreCarteDellaMano("carteDellaManoCheSonoAccoppiabiliAdAltreCarteDellaMano"),
        carteDellaManoCheFormanoGiochiInMano("carteDellaManoCheFormanoGiochiInMano"),
        carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine("carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine"),
        carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori("carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori"),
        carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine("carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine"),
        carteCheSeScartatePermettonoAlGiocatoreSuccessivoDiCreareUnGiocoConLeCarteDelPozzo("carteCheSeScartatePermettonoAlGiocatoreSuccessivoDiCreareUnGiocoConLeCarteDelPozzo"),
        carteDellaManoCheSonoQuasiAccoppiabiliAdAltreCarteDellaMano("carteDellaManoCheSonoQuasiAccoppiabiliAdAltreCarteDellaMano"),
        carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine("carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine"),
        carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori("carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori"),
        carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine("carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine"),
        carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioSuccessivo("carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioSuccessivo"),
        carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioPrecedente("carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioPrecedente"),
        carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioSuccessivo("carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioSuccessivo"),
        carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioPrecedente("carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioPrecedente"),
        doubleCardsUIDSInHand("doubleCardsUIDSInHand"),
        carteInManoProvenientiDalPozzoCheSeScartateDeterminanoUndo("carteInManoProvenientiDalPozzoCheSeScartateDeterminanoUndo"),
        carteDelPozzoRiutilizzabiliABreveTermine("carteDelPozzoRiutilizzabiliABreveTermine"),
        carteDelPozzoRiutilizzabiliALungoTermine("carteDelPozzoRiutilizzabiliALungoTermine"),
        carteDelTalloneOInManoAgliAltriGiocatori("carteDelTalloneOInManoAgliAltriGiocatori"),
        jokersEPinelleInGiochiSulCampoChePotrebberoEsserePresiPerSostituzione("jokersEPinelleInGiochiSulCampoChePotrebberoEsserePresiPerSostituzione"),
        carteProveninentiDalPozzoAncoraInManoAllAvversarioSuccessivo("carteProveninentiDalPozzoAncoraInManoAllAvversarioSuccessivo"),
        carteProveninentiDalPozzoAncoraInManoAllAvversarioPrecedente("carteProveninentiDalPozzoAncoraInManoAllAvversarioPrecedente"),
        carteProveninentiDalPozzoAncoraInManoAlCompagnoDiSquadra("carteProveninentiDalPozzoAncoraInManoAlCompagnoDiSquadra"),
        carteDellaManoCheSonoAccoppiabiliACarteAncoraInManoAlMioCompagnoDiSquadra("carteDellaManoCheSonoAccoppiabiliACarteAncoraInManoAlMioCompagnoDiSquadra"),
        carteDellaManoCheSonoQuasiAccoppiabiliACarteAncoraInManoAlMioCompagnoDiSquadra("carteDellaManoCheSonoQuasiAccoppiabiliACarteAncoraInManoAlMioCompagnoDiSquadra"),
    }

    /**
     * Builds every protecting set from the current input. It handles the one-card hand directly,
     * and for larger hands it subtracts the protecting sets from the hand and hands the rest to
     * chooseCardUIDToBeDiscarded together with the recovery order. Every set is built before the
     * hand-size branch, so the one-card path pays for all of the analysis too.
     */
    private fun cardUIDToBeDiscarded(outputPack: EPack):CardUIDToBeDiscardedResult {

        // The threshold is 2, or 3 when a discard is mandatory to close. It is compared with the
        // hand size at turn begin to decide whether the pairing searches run.
        val mandatoryDiscardCardToClose = Settings.mandatoryDiscardCardToClose
        var numberOfCardsInPlayerHandForceDiscardToClose = 2
        if (mandatoryDiscardCardToClose) {
            numberOfCardsInPlayerHandForceDiscardToClose = 3
        }

        // This is the hand size now, after any earlier moves of this turn. It differs from
        // numberOfCardsInPlayerHandAtTurnBegin, which is used for the search threshold.
        val thisNumberOfCardsInPlayerHand = this.input.playerHand.cards.count()

        // This indexed structure is passed to every pairing and near-pairing search below as their
        // shared view of the cards still available.
        val cardUIDSingoliInMano = generatorDataAnalyzer.cardUIDSAncoraDisponibiliIndexed(this.input)

        // These sets of pit and other-player cards do not protect anything by themselves. They are
        // the reference cards that the pairing searches below compare the hand against.
        val carteDelPozzoRiutilizzabiliABreveTermine = LabeledCardsUIDS(UIDSSet.carteDelPozzoRiutilizzabiliABreveTermine,generatorDataAnalyzer.carteDelPozzoRiutilizzabiliABreveTermine(this.input),false,this.settings)
        val carteDelPozzoRiutilizzabiliALungoTermine = LabeledCardsUIDS(UIDSSet.carteDelPozzoRiutilizzabiliALungoTermine,generatorDataAnalyzer.carteDelPozzoRiutilizzabiliALungoTermine(this.input),false,this.settings)
        val carteProvenienteDalPozzoAncoraInManoAlCompagnoDiSquadra = LabeledCardsUIDS(UIDSSet.carteProveninentiDalPozzoAncoraInManoAlCompagnoDiSquadra, generatorDataAnalyzer.carteProveninentiDalPozzoAncoraInManoAlCompagnoDiSquadra(this.input,this.settings),false,this.settings)
        val carteProvenienteDalPozzoAncoraInManoAllAvversarioSuccessivo = LabeledCardsUIDS(UIDSSet.carteProveninentiDalPozzoAncoraInManoAllAvversarioSuccessivo, generatorDataAnalyzer.carteProveninentiDalPozzoAncoraInManoAllAvversarioSuccessivo(this.input,this.settings),false,this.settings)
        val carteProvenienteDalPozzoAncoraInManoAllAvversarioPrecedente = LabeledCardsUIDS(UIDSSet.carteProveninentiDalPozzoAncoraInManoAllAvversarioPrecedente, generatorDataAnalyzer.carteProveninentiDalPozzoAncoraInManoAllAvversarioPrecedente(this.input,this.settings),false,this.settings)
        // Starts from the cards in the stock or in other players' hands, then removes those
        // already known to have come from the pit. A card the teammate or an opponent took from
        // the pit is then counted only under that player's own label.
        var carteDelTalloneOInManoAgliAltriGiocatori = generatorDataAnalyzer.carteDelTalloneOInManoAgliAltriGiocatori(this.input).toMutableList()
        carteDelTalloneOInManoAgliAltriGiocatori = carteDelTalloneOInManoAgliAltriGiocatori.filter { card -> !carteProvenienteDalPozzoAncoraInManoAlCompagnoDiSquadra.uids.contains(card) }.toMutableList()
        carteDelTalloneOInManoAgliAltriGiocatori = carteDelTalloneOInManoAgliAltriGiocatori.filter { card -> !carteProvenienteDalPozzoAncoraInManoAllAvversarioSuccessivo.uids.contains(card) }.toMutableList()
        carteDelTalloneOInManoAgliAltriGiocatori = carteDelTalloneOInManoAgliAltriGiocatori.filter { card -> !carteProvenienteDalPozzoAncoraInManoAllAvversarioPrecedente.uids.contains(card) }.toMutableList()
        // The set is wrapped only after the filtering, so a filterable-label setting empties the
        // already filtered list.
        val carteDelTalloneOInManoAgliAltriGiocatoriLabeled = LabeledCardsUIDS(UIDSSet.carteDelTalloneOInManoAgliAltriGiocatori,carteDelTalloneOInManoAgliAltriGiocatori,false,this.settings)
        // These uids become the forbidden set later. They are never offered for discard, even
        // during recovery, because forbiddenCards is subtracted at every recursion level.
        val carteInManoProvenituGiuntiDalPozzoChePossoAndareAMieiGiochi = LabeledCardsUIDS(UIDSSet.carteInManoProvenientiDalPozzoCheSeScartateDeterminanoUndo,generatorDataAnalyzer.carteInManoProvenientiDalPozzoCheSeScartateDeterminanoUndo(this.input,this.settings),false,this.settings)
        // The jokers/pinelle and strict-joker sets always protect their cards at first. The strict
        // sets sit last in the recovery list, so they are released only after every other label.
        val carteInManoCheCorrispondonoAJokersOPinelle = LabeledCardsUIDS(UIDSSet.carteInManoCheCorrispondonoAJokersOPinelle, generatorDataAnalyzer.carteInManoCheCorrispondonoAJokersOPinelle(this.input),false,this.settings)
        val carteInManoChePossonoPrendereStrictJokers = LabeledCardsUIDS(UIDSSet.carteInManoChePossonoPrendereStrictJokers, generatorDataAnalyzer.carteInManoChePossonoPrendereStrictJokers(this.input),false,this.settings)
        val carteInManoChePossonoPrendereStrictPinellas = LabeledCardsUIDS(UIDSSet.carteInManoChePossonoPrendereStrictPinellas, generatorDataAnalyzer.carteInManoChePossonoPrendereStrictPinellas(this.input),false,this.settings)
        val carteInManoChePossonoEssereAttaccate = LabeledCardsUIDS(UIDSSet.carteInManoChePossonoEssereAttaccateAMieiGiochiSulCampo, generatorDataAnalyzer.carteInManoChePossonoEssereAttaccateAMieiGiochiSulCampo(this.input),false,this.settings)
        val carteInManoChePossonoEssereAttaccateAGiochiDelTeamAvversario = LabeledCardsUIDS(UIDSSet.carteInManoChePossonoEssereAttaccateAGiochiDelTeamAvversarioSulCampo,generatorDataAnalyzer.carteInManoChePossonoEssereAttaccateAGiochiDelTeamAvversarioSulCampo(this.input),false,this.settings)

        // the pairing searches are done only if more than one card can be taken from the discard pile or the hand at turn begin was big enough
        val cercaAccoppiamenti = this.settings.canTakeMoreThanOneCardFromDiscardPile || this.input.numberOfCardsInPlayerHandAtTurnBegin >= numberOfCardsInPlayerHandForceDiscardToClose

        // Pairs hand cards with other hand cards. The flag is true, so a double card that is only
        // in this set can still be recovered as a double.
        val carteDellaManoCheSonoAccoppiabiliAdAltreCarteDellaMano = if (cercaAccoppiamenti) LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoAccoppiabiliAdAltreCarteDellaMano,generatorDataAnalyzer.cercaCarteAccoppiabiliA1(this.input.playerHand.cards,this.input.playerHand.cards,cardUIDSingoliInMano,this.input),true,this.settings) else LabeledCardsUIDS.empty(UIDSSet.carteDellaManoCheSonoAccoppiabiliAdAltreCarteDellaMano,this.settings)

        // The meld search runs only if at least one card is pairable and the pairable cards plus
        // joker/pinella cards number more than 2. For example, 2 pairable cards and 1 joker gives
        // 3, so the search runs; 2 pairable cards and no joker gives 2, so it is skipped.
        val carteDellaManoCheFormanoGiochiInMano = if (carteDellaManoCheSonoAccoppiabiliAdAltreCarteDellaMano.uids.count() > 0 && carteDellaManoCheSonoAccoppiabiliAdAltreCarteDellaMano.uids.count() + carteInManoCheCorrispondonoAJokersOPinelle.uids.count() > 2) {
            val carteCandidate = generatorDataAnalyzer.cardsFromCardsUIDS(carteDellaManoCheSonoAccoppiabiliAdAltreCarteDellaMano.uids,this.input.pack).toMutableList()
            carteCandidate.addAll(generatorDataAnalyzer.cardsFromCardsUIDS(carteInManoCheCorrispondonoAJokersOPinelle.uids,this.input.pack))
            LabeledCardsUIDS(UIDSSet.carteDellaManoCheFormanoGiochiInMano,generatorDataAnalyzer.cercaCarteCheFormanoNuovGiochi(carteCandidate,this.input),true,this.settings)
        } else {
            LabeledCardsUIDS.empty(UIDSSet.carteDellaManoCheFormanoGiochiInMano,this.settings)
        }

        // Pairings with cards an opponent is known to hold are built with the flag false. A double
        // card that appears here is never released by the double-card recovery.
        val carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioSuccessivo = if (cercaAccoppiamenti) LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioSuccessivo,generatorDataAnalyzer.cercaCarteAccoppiabiliA2(this.input.playerHand.cards,carteProvenienteDalPozzoAncoraInManoAllAvversarioSuccessivo.uids,cardUIDSingoliInMano,this.input),false,this.settings) else LabeledCardsUIDS.empty(UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioSuccessivo,this.settings)
        val carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioPrecedente = if (cercaAccoppiamenti) LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioPrecedente,generatorDataAnalyzer.cercaCarteAccoppiabiliA2(this.input.playerHand.cards,carteProvenienteDalPozzoAncoraInManoAllAvversarioPrecedente.uids,cardUIDSingoliInMano,this.input),false,this.settings) else LabeledCardsUIDS.empty(UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioPrecedente,this.settings)
        // Only the long-term pit pairing carries the flag true. The short-term one is false, so a
        // double paired with a short-term pit card stays protected during double recovery.
        val carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine = if (cercaAccoppiamenti) LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,generatorDataAnalyzer.cercaCarteAccoppiabiliA2(this.input.playerHand.cards,carteDelPozzoRiutilizzabiliABreveTermine.uids,cardUIDSingoliInMano,this.input),false,this.settings) else LabeledCardsUIDS.empty(UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,this.settings)
        val carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine = if (cercaAccoppiamenti) LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,generatorDataAnalyzer.cercaCarteAccoppiabiliA2(this.input.playerHand.cards,carteDelPozzoRiutilizzabiliALungoTermine.uids,cardUIDSingoliInMano,this.input),true,this.settings) else LabeledCardsUIDS.empty(UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,this.settings)

        // Runs only when a player must take the whole pit or none of it. It finds single hand
        // cards that would let the next player make a meld with the current pit cards.
        val carteCheSeScartatePermettonoAlGiocatoreSuccessivoDiCreareUnGiocoConLeCarteDelPozzo = if (this.settings.mustTakeAllCardsOrNoneFromDiscardPile) LabeledCardsUIDS(UIDSSet.carteCheSeScartatePermettonoAlGiocatoreSuccessivoDiCreareUnGiocoConLeCarteDelPozzo,generatorDataAnalyzer.cercaSingoleCarteCheFormanoNuoviGiochiConCarte(this.input.playerHand.cards,this.input.pit.cards,this.input),true,this.settings) else LabeledCardsUIDS.empty(UIDSSet.carteCheSeScartatePermettonoAlGiocatoreSuccessivoDiCreareUnGiocoConLeCarteDelPozzo,this.settings)
        // Removes those cards from the two pit-pairing sets. They stay excluded from the first
        // candidates through their own label, and in the recovery list they are released at that
        // label's position, which comes after both pit-pairing sets.
        if (carteCheSeScartatePermettonoAlGiocatoreSuccessivoDiCreareUnGiocoConLeCarteDelPozzo.uids.count() > 0) {
            carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine.uids.removeAll(carteCheSeScartatePermettonoAlGiocatoreSuccessivoDiCreareUnGiocoConLeCarteDelPozzo.uids)
            carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine.uids.removeAll(carteCheSeScartatePermettonoAlGiocatoreSuccessivoDiCreareUnGiocoConLeCarteDelPozzo.uids)
        }

        val carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori = if (cercaAccoppiamenti) LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,generatorDataAnalyzer.cercaCarteAccoppiabiliA2(this.input.playerHand.cards,carteDelTalloneOInManoAgliAltriGiocatoriLabeled.uids,cardUIDSingoliInMano,this.input),true,this.settings) else LabeledCardsUIDS.empty(UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,this.settings)
        // The near-pairing searches use separate analyzer functions from the pairing ones. They
        // follow the same cercaAccoppiamenti guard, and most of them carry the flag true.
        val carteDellaManoCheSonoQuasiAccoppiabiliAdAltreCarteDellaMano = if (cercaAccoppiamenti) LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliAdAltreCarteDellaMano,generatorDataAnalyzer.cercaCarteDistantiUnaCartaDa3(this.input.playerHand.cards,this.input.playerHand.cards,cardUIDSingoliInMano,this.input),true,this.settings) else LabeledCardsUIDS.empty(UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliAdAltreCarteDellaMano,this.settings)
        val carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioSuccessivo = if (cercaAccoppiamenti) LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioSuccessivo,generatorDataAnalyzer.cercaCarteDistantiUnaCartaDa1(this.input.playerHand.cards,carteProvenienteDalPozzoAncoraInManoAllAvversarioSuccessivo.uids,cardUIDSingoliInMano,this.input),true,this.settings) else LabeledCardsUIDS.empty(UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioSuccessivo,this.settings)
        val carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioPrecedente = if (cercaAccoppiamenti) LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioPrecedente,generatorDataAnalyzer.cercaCarteDistantiUnaCartaDa1(this.input.playerHand.cards,carteProvenienteDalPozzoAncoraInManoAllAvversarioPrecedente.uids,cardUIDSingoliInMano,this.input),true,this.settings) else LabeledCardsUIDS.empty(UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioPrecedente,this.settings)
        val carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine = if (cercaAccoppiamenti) LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,generatorDataAnalyzer.cercaCarteDistantiUnaCartaDa1(this.input.playerHand.cards,carteDelPozzoRiutilizzabiliABreveTermine.uids,cardUIDSingoliInMano,this.input),false,this.settings) else LabeledCardsUIDS.empty(UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,this.settings)
        val carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine = if (cercaAccoppiamenti) LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,generatorDataAnalyzer.cercaCarteDistantiUnaCartaDa1(this.input.playerHand.cards,carteDelPozzoRiutilizzabiliALungoTermine.uids,cardUIDSingoliInMano,this.input),true,this.settings) else LabeledCardsUIDS.empty(UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,this.settings)
        val carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori = if (cercaAccoppiamenti) LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,generatorDataAnalyzer.cercaCarteDistantiUnaCartaDa1(this.input.playerHand.cards,carteDelTalloneOInManoAgliAltriGiocatoriLabeled.uids,cardUIDSingoliInMano,this.input),true,this.settings) else LabeledCardsUIDS.empty(UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,this.settings)

        // Double cards in hand are not subtracted from the first candidates. They serve as the
        // second random tier and as the source of the double-card recovery.
        val doppieInMano = LabeledCardsUIDS(UIDSSet.doubleCardsUIDSInHand,generatorDataAnalyzer.uidsOfDoubleCardsInHand(this.input),true,this.settings)

        // The teammate pairing sets are built even when cercaAccoppiamenti is false. They do not
        // protect cards; they become the preferred tier of the random criterion.
        val accoppiabiliConCarteAncoraInManoAlMioCompagnoDiSquadra = LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoAccoppiabiliACarteAncoraInManoAlMioCompagnoDiSquadra,generatorDataAnalyzer.cercaCarteAccoppiabiliA2(this.input.playerHand.cards,carteProvenienteDalPozzoAncoraInManoAlCompagnoDiSquadra.uids,cardUIDSingoliInMano,this.input),true,this.settings)
        val quasiAccoppiabiliConCarteAncoraInManoAlMioCompagnoDiSquadra = LabeledCardsUIDS(UIDSSet.carteDellaManoCheSonoQuasiAccoppiabiliACarteAncoraInManoAlMioCompagnoDiSquadra,generatorDataAnalyzer.cercaCarteDistantiUnaCartaDa1(this.input.playerHand.cards,carteProvenienteDalPozzoAncoraInManoAlCompagnoDiSquadra.uids,cardUIDSingoliInMano,this.input),true,this.settings)

        // A hand of exactly one card skips candidate selection. That card is either discarded at
        // quality 0 or the sentinel is returned.
        if (thisNumberOfCardsInPlayerHand == 1) {
            val theCard: ECard = this.input.playerHand.cards[0]
            // if the card can undo, cannot be discarded
            if (carteInManoProvenituGiuntiDalPozzoChePossoAndareAMieiGiochi.uids.contains(theCard.uid)) {
                return CardUIDToBeDiscardedResult(cardUID = 127.toByte(),discardQuality = 0)
            }
            // Both detector checks run at quality 0. Either one returning true blocks this single
            // card.
            val isStupidToDiscardThisCard = settings.stupidMovesDetector.isTotallyForbiddenToDiscardThisCard(card = theCard,discardQuality = 0,gameInput = this.input,cardsPointsDetector = this.cardsPointsDetector,settings = this.settings,generatorDataAnalyzer = this.generatorDataAnalyzer) || settings.stupidMovesDetector.isStupidTo(card = theCard,discardQuality = 0,gameInput = this.input,cardsPointsDetector = this.cardsPointsDetector,settings = this.settings,generatorDataAnalyzer = this.generatorDataAnalyzer)
            // if it's stupid to dicard this card, then cannot be discard
            if (isStupidToDiscardThisCard) {
                return CardUIDToBeDiscardedResult(cardUID = 127.toByte(),discardQuality = 0)
            }
            // else we can discard theCard
            return CardUIDToBeDiscardedResult(cardUID = theCard.uid, discardQuality = 0)
        }

        // in playerHand there are two or more cards

        val candidatiAllaScarta: Set<Byte> = generatorDataAnalyzer.cardsUIDSOfCards(this.input.playerHand.cards).toSet()
            .subtract(carteInManoCheCorrispondonoAJokersOPinelle.uids)
            .subtract(carteInManoChePossonoPrendereStrictJokers.uids)
            .subtract(carteInManoChePossonoPrendereStrictPinellas.uids)
            .subtract(carteDellaManoCheFormanoGiochiInMano.uids)
            .subtract(carteInManoChePossonoEssereAttaccate.uids)
            .subtract(carteInManoChePossonoEssereAttaccateAGiochiDelTeamAvversario.uids)
            .subtract(carteDellaManoCheSonoAccoppiabiliAdAltreCarteDellaMano.uids)
            .subtract(carteCheSeScartatePermettonoAlGiocatoreSuccessivoDiCreareUnGiocoConLeCarteDelPozzo.uids)
            .subtract(carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine.uids)
            .subtract(carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori.uids)
            .subtract(carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine.uids)
            .subtract(carteDellaManoCheSonoQuasiAccoppiabiliAdAltreCarteDellaMano.uids)
            .subtract(carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine.uids)
            .subtract(carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori.uids)
            .subtract(carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine.uids)
            .subtract(carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioSuccessivo.uids)
            .subtract(carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioPrecedente.uids)
            .subtract(carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioSuccessivo.uids)
            .subtract(carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioPrecedente.uids)

        // Kept separate from the candidates so that every recursion level subtracts it again,
        // including from recovered cards.
        val carteVietate = carteInManoProvenituGiuntiDalPozzoChePossoAndareAMieiGiochi.uids.toSet()

        // sets whose cards are recovered as discard candidates, one by one, when no other candidate is left
        val removedCardsFromHandRecoverer = listOf(
            carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,
            carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliALungoTermine,
            carteDellaManoCheSonoQuasiAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
            carteDellaManoCheSonoAccoppiabiliACarteDelTalloneOInManoAgliAltriGiocatori,
            carteDellaManoCheSonoQuasiAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
            carteDellaManoCheSonoAccoppiabiliACarteDelPozzoRiutilizzabiliABreveTermine,
            carteDellaManoCheSonoQuasiAccoppiabiliAdAltreCarteDellaMano,
            carteDellaManoCheSonoAccoppiabiliAdAltreCarteDellaMano,
            carteDellaManoCheFormanoGiochiInMano,
            carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioSuccessivo,
            carteDellaManoCheSonoAccoppiabiliACarteNoteDellAvversarioPrecedente,
            carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioSuccessivo,
            carteDellaManoCheSonoQuasiAccoppiabiliACarteNoteDellAvversarioPrecedente,
            carteInManoChePossonoEssereAttaccateAGiochiDelTeamAvversario,
            carteCheSeScartatePermettonoAlGiocatoreSuccessivoDiCreareUnGiocoConLeCarteDelPozzo,
            carteInManoChePossonoEssereAttaccate,
            carteInManoChePossonoPrendereStrictPinellas,
            carteInManoChePossonoPrendereStrictJokers
        )

        // This is a concatenation, so a uid can appear twice. It is only converted to a set when
        // it is intersected.
        val preferredCandidatesUID = accoppiabiliConCarteAncoraInManoAlMioCompagnoDiSquadra.uids + quasiAccoppiabiliConCarteAncoraInManoAlMioCompagnoDiSquadra.uids

        // The search starts at quality 0 with the full recovery list and the complete double-card
        // list.
        return chooseCardUIDToBeDiscarded(outputPack = this.input.pack, candidatesForDiscard = candidatiAllaScarta, forbiddenCards = carteVietate, preferredCandidatesUID = preferredCandidatesUID, doubleCardsUIDSInHand = doppieInMano.uids, removedCardsFromHandRecoverer = removedCardsFromHandRecoverer, discardQuality = 0)

    }

    /**
     * Tries to pick a card from candidatesForDiscard minus forbiddenCards. If no card is
     * available, it first tries double-card recovery, then releases the next recovery set, and
     * calls itself again with discardQuality - 1 each time. It returns the sentinel once both
     * recovery paths are exhausted.
     */
    private fun chooseCardUIDToBeDiscarded(
        outputPack: EPack,
        candidatesForDiscard: Set<Byte>,
        forbiddenCards: Set<Byte>,
        preferredCandidatesUID: List<Byte>,
        doubleCardsUIDSInHand: List<Byte>,
        removedCardsFromHandRecoverer: List<LabeledCardsUIDS>,
        discardQuality: Int): CardUIDToBeDiscardedResult {

        // Forbidden cards are removed at every level, so a recovered card that would cause an undo
        // is never chosen.
        val availableCandidates = candidatesForDiscard.subtract(forbiddenCards)

        if (availableCandidates.count() > 0) {

            // With a single candidate no ordering is needed. It is discarded unless the detector
            // rejects it, and the method does not fall through to recovery.
            if (availableCandidates.count() == 1) {
                val uid = availableCandidates.first()
                val card = outputPack.cardsByUID[uid]
                // A uid missing from the pack counts as a stupid discard. Only a card that exists
                // is ever returned.
                val isStupidToDiscardThisCard = card == null || settings.stupidMovesDetector.isTotallyForbiddenToDiscardThisCard(card = card, discardQuality = discardQuality, gameInput = this.input, cardsPointsDetector = this.cardsPointsDetector, settings = this.settings, generatorDataAnalyzer = this.generatorDataAnalyzer) || settings.stupidMovesDetector.isStupidTo(card = card, discardQuality = discardQuality, gameInput = this.input, cardsPointsDetector = this.cardsPointsDetector, settings = this.settings, generatorDataAnalyzer = this.generatorDataAnalyzer)
                if (isStupidToDiscardThisCard) {
                    return CardUIDToBeDiscardedResult(cardUID = 127.toByte(), discardQuality = discardQuality)
                }
                return CardUIDToBeDiscardedResult(cardUID = uid, discardQuality = discardQuality)
            }

            // ------------------
            // 2+ candidates found

            val discardStrategyHint = settings.discardStrategyHint
            // The criterion depends on the game's opening rule, whether several pit cards may be
            // taken, whether this player has already opened, the game type, and the opponents'
            // opening state.
            val theEvent = when (discardStrategyHint) {

                DiscardStrategyHint.notAvailableForThisGame -> {
                    // Games flagged as having no pit stop here with a fatal error instead of
                    // choosing a criterion.
                    onmFatalError("Cannot use this generator for a game without pit")
                }

                DiscardStrategyHint.optionalOpeningNoMinimumScoreToOpenRequired -> {
                    if (settings.canTakeMoreThanOneCardFromDiscardPile) {
                        CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio.random
                    } else {
                        // When no game is present, the type is null and the branch chooses random.
                        val gameType = GameManager.getEventualGame()?.infos?.type
                        if (gameType == CGameType.score) {
                            CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio.preferisciLoScartoDiCarteConValorePiuAlto
                        } else {
                            CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio.random
                        }
                    }
                }

                // Before this player has opened, the lowest-points cards are tried first, whatever
                // the other settings say.
                DiscardStrategyHint.mandatoryOpeningWithMinimumScoreRequired -> {
                    if (!generatorDataAnalyzer.alreadyOpened(gameInput = this.input, cardsPointsDetector = this.cardsPointsDetector)) {
                        CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio.preferisciLoScartoDiCarteConValorePiuBasso
                    } else if (settings.canTakeMoreThanOneCardFromDiscardPile) {
                        // Highest points first only when the status is neither someOpenedButNotAll
                        // nor noneHasOpened; in every other case lowest points first.
                        if (!settings.adversairesOpeningStatus.someOpenedButNotAll && !settings.adversairesOpeningStatus.noneHasOpened) {
                            CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio.preferisciLoScartoDiCarteConValorePiuAlto
                        } else {
                            CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio.preferisciLoScartoDiCarteConValorePiuBasso
                        }
                    } else {
                        val gameType = GameManager.getEventualGame()?.infos?.type
                        if (gameType == CGameType.score) {
                            CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio.preferisciLoScartoDiCarteConValorePiuAlto
                        } else {
                            // In non-score games, the lowest-points ordering is chosen only while
                            // the next player has not opened; otherwise the order is random.
                            if (settings.adversairesOpeningStatus.nextPlayerNotOpenedYet) {
                                CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio.preferisciLoScartoDiCarteConValorePiuBasso
                            } else {
                                CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio.random
                            }
                        }
                    }
                }

                else -> CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio.random

            }

            var sortedCandidates: List<Byte>

            when (theEvent) {
                CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio.random -> {
                    // Random uses tiers. If any available candidate is preferred, only those are
                    // shuffled and tried. Otherwise doubles are tried, otherwise all candidates.
                    // Example: with available {1,4,6}, preferred {4} and doubles {6}, only 4 is
                    // tried, and if the detector rejects it the sentinel is returned.
                    var candidatesToBeShuffled = availableCandidates.intersect(preferredCandidatesUID.toSet())
                    sortedCandidates = if (candidatesToBeShuffled.count() > 0) {
                        candidatesToBeShuffled.shuffled()
                    } else {
                        candidatesToBeShuffled = availableCandidates.intersect(doubleCardsUIDSInHand.toSet()).toSet()
                        if (candidatesToBeShuffled.count() > 0) {
                            candidatesToBeShuffled.shuffled()
                        } else {
                            availableCandidates.shuffled()
                        }
                    }
                }
                CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio.preferisciLoScartoDiCarteConValorePiuAlto -> {
                    // The points orderings cover every available candidate. Preferred and double
                    // tiers play no part here.
                    val sortedCardsToBeDiscarded: List<ECard> = generatorDataAnalyzer.cardsSortedByDescendingPointsValue(cards = availableCandidates.toList(), gameInput = this.input, cardsPointsDetector = this.cardsPointsDetector)
                    val cardsToBeDiscarded = sortedCardsToBeDiscarded.map { it.uid }
                    sortedCandidates = cardsToBeDiscarded
                }
                CriterioDiSelezioneDellaCartaDaScartareInBaseAlPuntggio.preferisciLoScartoDiCarteConValorePiuBasso -> {
                    val sortedCardsToBeDiscarded: List<ECard> = generatorDataAnalyzer.cardsSortedByAscendingPointsValue(cards = availableCandidates.toList(), gameInput = this.input, cardsPointsDetector = this.cardsPointsDetector)
                    val cardsToBeDiscarded = sortedCardsToBeDiscarded.map { it.uid }
                    sortedCandidates = cardsToBeDiscarded
                }
            }

            // The first card in order that passes both detector checks is returned at the current
            // quality.
            for (uid in sortedCandidates) {
                val card = outputPack.cardsByUID[uid]
                val isStupidToDiscardThisCard = card == null || settings.stupidMovesDetector.isTotallyForbiddenToDiscardThisCard(card = card, discardQuality = discardQuality, gameInput = this.input, cardsPointsDetector = this.cardsPointsDetector, settings = this.settings, generatorDataAnalyzer = this.generatorDataAnalyzer) || settings.stupidMovesDetector.isStupidTo(card = card, discardQuality = discardQuality, gameInput = this.input, cardsPointsDetector = this.cardsPointsDetector, settings = this.settings, generatorDataAnalyzer = this.generatorDataAnalyzer)
                if (isStupidToDiscardThisCard) {
                    continue
                }
                return CardUIDToBeDiscardedResult(cardUID = uid, discardQuality = discardQuality)
            }
            // This level had candidates, but all were rejected. The method returns the sentinel
            // without trying any recovery.
            return CardUIDToBeDiscardedResult(cardUID = 127.toByte(), discardQuality = discardQuality)
        }

        // ---------------------------------------
        // 0 candidates in this discardQuality level

        if (!Settings.setsWithRepeatedColorsAdmitted && doubleCardsUIDSInHand.count() > 0 && removedCardsFromHandRecoverer.count() > 0 && settings.automaStrength.isMediumOrStrong) {

            // A double card is excluded if any recovery set that still holds it has
            // canBeDiscardedIfDoubleCard false. Example: double 9 in a flag-false opponent pairing
            // set is excluded; double 5 only in a flag-true set stays a candidate.
            val doubleCardsUIDSThatCannotBeRecoveredSinceTheyThemselvesCanBeRemovedFromHand = mutableListOf<Byte>()
            for (doubleCardUID in doubleCardsUIDSInHand) {
                for (storedCandidateToBeRecovered in removedCardsFromHandRecoverer) {
                    if (!storedCandidateToBeRecovered.canBeDiscardedIfDoubleCard && storedCandidateToBeRecovered.uids.contains(doubleCardUID)) {
                        doubleCardsUIDSThatCannotBeRecoveredSinceTheyThemselvesCanBeRemovedFromHand.add(doubleCardUID)
                    }
                }
            }

            // The remaining doubles become the candidates for the next level, one quality step
            // lower.
            val candidatesForDiscard = doubleCardsUIDSInHand.toSet().subtract(doubleCardsUIDSThatCannotBeRecoveredSinceTheyThemselvesCanBeRemovedFromHand)

            if (candidatesForDiscard.count() > 0) {
                // The recursive call receives the excluded doubles as its double list. If that
                // call finds nothing, its own double recovery finds every one of them excluded
                // again, so it moves on to releasing recovery sets.
                return chooseCardUIDToBeDiscarded(outputPack = this.input.pack, candidatesForDiscard = candidatesForDiscard, forbiddenCards = forbiddenCards,preferredCandidatesUID = preferredCandidatesUID, doubleCardsUIDSInHand = doubleCardsUIDSThatCannotBeRecoveredSinceTheyThemselvesCanBeRemovedFromHand, removedCardsFromHandRecoverer = removedCardsFromHandRecoverer, discardQuality = discardQuality - 1)
            }

        }

        // Each step here shortens the recovery list by one entry, so the recursion ends after at
        // most as many steps as the list has entries.
        if (removedCardsFromHandRecoverer.count() > 0) {

            // the cards of the first recoverer set become candidates, except those still protected by the following sets

            val removedCardsFromHandRecovererCopy = removedCardsFromHandRecoverer.toMutableList()
            // A copy is edited so that the caller's list is left as it was. The first entry is
            // read and then dropped from the copy.
            val firstRemovedCardsFromHandRecoverer = removedCardsFromHandRecovererCopy[0].uids.toSet()
            removedCardsFromHandRecovererCopy.remove(removedCardsFromHandRecovererCopy.first())

            val firstLevelUIDSRemoved = mutableSetOf<Byte>()
            // A uid from the first set stays protected if any of the remaining sets also holds it;
            // the break stops at the first set that does.
            for (firstLevelUID in firstRemovedCardsFromHandRecoverer) {
                for (saverByOneLevel in removedCardsFromHandRecovererCopy) {
                    if (saverByOneLevel.uids.contains(firstLevelUID)) {
                        firstLevelUIDSRemoved.add(firstLevelUID)
                        break
                    }
                }
            }

            // Only the cards that are protected by nothing except the first set are released.
            // Example: first set {2,7} with 7 also in a later set gives the candidates {2}.
            val candidatesForDiscard = firstRemovedCardsFromHandRecoverer - firstLevelUIDSRemoved

            // Uses the shortened list and one quality level lower. An empty candidate set leads
            // straight into the next recovery step.
            return chooseCardUIDToBeDiscarded(outputPack = this.input.pack, candidatesForDiscard = candidatesForDiscard, forbiddenCards = forbiddenCards,preferredCandidatesUID = preferredCandidatesUID, doubleCardsUIDSInHand = doubleCardsUIDSInHand, removedCardsFromHandRecoverer = removedCardsFromHandRecovererCopy, discardQuality = discardQuality - 1)

        }

        // We can't find any card that can be discarded

        return CardUIDToBeDiscardedResult(cardUID = 127.toByte(), discardQuality = discardQuality)

    }

    private fun debugChecksOnDiscardedCard(input: GeneratorData, output: GeneratorData, discardedCard: ECard, discardQuality: Int) {
    }

}
