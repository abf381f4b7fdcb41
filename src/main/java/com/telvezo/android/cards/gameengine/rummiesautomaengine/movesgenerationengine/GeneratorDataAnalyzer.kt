package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CCardValue
import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.ECard
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EMeld
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPack
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.AbstractGeneratorOperation
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.MeldsGeneratorOperations
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.CreateNewMeldMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.TakeCardFromPitMove

/**
 * Questions about a branch that the adapters and the operations ask. "uids" are card uids; the
 * index from cardUIDSAncoraDisponibiliIndexed holds the cards not yet seen, by uid. Two cards pair
 * ("accoppiabili") when a third card still unseen makes a meld of them: same value, or next ranks of
 * one suit; they nearly pair ("distanti una carta") when one suit's card between them is missing.
 */
class GeneratorDataAnalyzer(val settings: GeneratorConfiguration) {
    private val meldsChecker = MeldsChecker()

    fun firstCardInThePitCouldBeUseful(data: GeneratorData, fromTheEngineMainWorkflow: Boolean): Boolean {
        val top = data.pit.cards.lastOrNull() ?: return false
        val hand = data.playerHand.cards
        return top.isJokerOrPinella || attachable(listOf(top), data.melds).isNotEmpty() || cercaSingoleCarteCheFormanoNuoviGiochiConCarte(listOf(top), hand, data).isNotEmpty() ||
            !fromTheEngineMainWorkflow && cercaCarteAccoppiabiliA1(listOf(top), hand, cardUIDSAncoraDisponibiliIndexed(data), data).isNotEmpty()
    }

    fun cardUIDSAncoraDisponibiliIndexed(data: GeneratorData): Map<Byte, ECard> {
        val seen = (data.playerHand.cards + data.pit.cards).map { it.uid }.toSet() + data.melds.flatMap { it.cardsUIDS }
        return data.pack.cardsByUID.filterKeys { it !in seen }
    }

    fun cercaCarteAccoppiabiliA1(cards: List<ECard>, among: List<ECard>, uidsAncoraDisponibiliIndexed: Map<Byte, ECard>, data: GeneratorData): List<Byte> =
        paired(cards, among, uidsAncoraDisponibiliIndexed, false)

    fun cercaCarteAccoppiabiliA2(cards: List<ECard>, uids: List<Byte>, uidsAncoraDisponibiliIndexed: Map<Byte, ECard>, data: GeneratorData): List<Byte> =
        paired(cards, data.pack.cards(uids), uidsAncoraDisponibiliIndexed, false)

    fun cercaCarteAccoppiabiliA4(uidsCarteDaConsiderare: List<Byte>, uidsCartePossedute: List<Byte>, uidsAncoraDisponibiliIndexed: Map<Byte, ECard>, data: GeneratorData): List<Byte> =
        paired(data.pack.cards(uidsCarteDaConsiderare), data.pack.cards(uidsCartePossedute), uidsAncoraDisponibiliIndexed, false)

    fun cercaCarteDistantiUnaCartaDa1(cards: List<ECard>, uids: List<Byte>, uidsAncoraDisponibiliIndexed: Map<Byte, ECard>, data: GeneratorData): List<Byte> =
        paired(cards, data.pack.cards(uids), uidsAncoraDisponibiliIndexed, true)

    fun cercaCarteDistantiUnaCartaDa3(cards: List<ECard>, among: List<ECard>, uidsAncoraDisponibiliIndexed: Map<Byte, ECard>, data: GeneratorData): List<Byte> =
        paired(cards, among, uidsAncoraDisponibiliIndexed, true)

    fun cercaCarteDistantiUnaCartaDa4(uidsCarteDaConsiderare: List<Byte>, uidsCartePossedute: List<Byte>, uidsAncoraDisponibiliIndexed: Map<Byte, ECard>, data: GeneratorData): List<Byte> =
        paired(data.pack.cards(uidsCarteDaConsiderare), data.pack.cards(uidsCartePossedute), uidsAncoraDisponibiliIndexed, true)

    fun cercaCarteCheFormanoNuovGiochi(cards: List<ECard>, data: GeneratorData): List<Byte> =
        MeldsGeneratorOperations(false, false).newMelds(cards.map { it.uid }).flatten().distinct()

    /** The cards of hand that make a new meld with some of cards. */
    fun cercaSingoleCarteCheFormanoNuoviGiochiConCarte(hand: List<ECard>, cards: List<ECard>, data: GeneratorData): List<Byte> =
        hand.filter { card -> MeldsGeneratorOperations(false, false).newMelds((cards - card).map { it.uid } + card.uid).any { card.uid in it } }.map { it.uid }

    fun carteChePossonoEssereAttaccateAGiochiSulCampo(cards: List<ECard>, data: GeneratorData): List<Byte> = attachable(cards, data.melds)

    /** The discard pile's cards a player can take at his next turn: the top one, or all where more than one can be taken. */
    fun carteDelPozzoRiutilizzabiliABreveTermine(data: GeneratorData): List<Byte> =
        (if (settings.canTakeMoreThanOneCardFromDiscardPile) data.pit.cards else data.pit.cards.takeLast(1)).map { it.uid }

    /** The other cards of the discard pile, which come back to play when it rebuilds the stock. */
    fun carteDelPozzoRiutilizzabiliALungoTermine(data: GeneratorData): List<Byte> =
        if (settings.useDiscardPileToRebuildEmptyStock) data.pit.cards.map { it.uid } - carteDelPozzoRiutilizzabiliABreveTermine(data).toSet() else emptyList()

    fun carteProveninentiDalPozzoAncoraInManoAlCompagnoDiSquadra(data: GeneratorData, settings: GeneratorConfiguration): List<Byte> = data.pitCardsInTeamMateHand

    fun carteProveninentiDalPozzoAncoraInManoAllAvversarioSuccessivo(data: GeneratorData, settings: GeneratorConfiguration): List<Byte> = data.pitCardsInNextAdversaryHand

    fun carteProveninentiDalPozzoAncoraInManoAllAvversarioPrecedente(data: GeneratorData, settings: GeneratorConfiguration): List<Byte> = data.pitCardsInPreviousAdversaryHand

    fun carteDelTalloneOInManoAgliAltriGiocatori(data: GeneratorData): List<Byte> = cardUIDSAncoraDisponibiliIndexed(data).keys.toList()

    /** Cards taken from the discard pile this turn and still in hand: all of them where discarding one undoes the turn, else the last taken. */
    fun carteInManoProvenientiDalPozzoCheSeScartateDeterminanoUndo(data: GeneratorData, settings: GeneratorConfiguration): List<Byte> {
        val taken = takenFromPit(data)
        return (if (settings.discardingTouchedCardTakenFromTheDiscardPileUndosToTurnBegin) taken else taken.takeLast(1)).filter { uid -> data.playerHand.cards.any { it.uid == uid } }
    }

    fun carteInManoCheCorrispondonoAJokersOPinelle(data: GeneratorData): List<Byte> = data.playerHand.cards.filter { it.isJokerOrPinella }.map { it.uid }

    fun carteInManoChePossonoPrendereStrictJokers(data: GeneratorData): List<Byte> = replacingWildCards(data, true)

    fun carteInManoChePossonoPrendereStrictPinellas(data: GeneratorData): List<Byte> = replacingWildCards(data, false)

    fun carteInManoChePossonoEssereAttaccateAMieiGiochiSulCampo(data: GeneratorData): List<Byte> =
        attachable(data.playerHand.cards, if (settings.hasTeams) data.playerTeamMelds else data.melds)

    fun carteInManoChePossonoEssereAttaccateAGiochiDelTeamAvversarioSulCampo(data: GeneratorData): List<Byte> =
        if (!settings.hasTeams) emptyList() else attachable(data.playerHand.cards, data.melds.filter { meld -> data.playerTeamMelds.none { it.cardsUIDS == meld.cardsUIDS } })

    /** Hand cards whose twin of the other deck is in hand too. */
    fun uidsOfDoubleCardsInHand(data: GeneratorData): List<Byte> {
        val naturals = data.playerHand.cards.filter { !it.isJokerOrPinella }
        return naturals.filter { card -> naturals.any { it.uid != card.uid && it.uid % 52 == card.uid % 52 } }.map { it.uid }
    }

    fun cardsFromCardsUIDS(uids: List<Byte>, pack: EPack): List<ECard> = pack.cards(uids)

    fun cardsUIDSOfCards(cards: List<ECard>): List<Byte> = cards.map { it.uid }

    fun cardsSortedByDescendingPointsValue(cards: List<Byte>, gameInput: GeneratorData, cardsPointsDetector: CardPointsDetector): List<ECard> =
        gameInput.pack.cards(cards).sortedByDescending { cardsPointsDetector.points(listOf(it)) }

    fun cardsSortedByAscendingPointsValue(cards: List<Byte>, gameInput: GeneratorData, cardsPointsDetector: CardPointsDetector): List<ECard> =
        gameInput.pack.cards(cards).sortedBy { cardsPointsDetector.points(listOf(it)) }

    /** The table must be valid, and a player who had not opened must have laid the points that open. */
    fun failedToPassFinalChecksBeforePassingTurnToTheNextPlayer(gameInput: GeneratorData, cardsPointsDetector: CardPointsDetector, operation: AbstractGeneratorOperation): Boolean {
        val laid = gameInput.generatedMoves.filterIsInstance<CreateNewMeldMove>().flatMap { it.cardsUIDS }
        return gameInput.melds.any { !meldsChecker.isValidMeld(it.cardsUIDS.map { uid -> CCard(uid) }) } ||
            settings.playerOpeningStatusBeforeTurnBegins != PlayerOpeningStatus.alreadyOpened && laid.isNotEmpty() &&
            cardsPointsDetector.points(gameInput.pack.cards(laid)) < settings.minimumPointsForOpening
    }

    fun theOnlyCardOnMyHandIsTheDeepestCardTakenFromPit(gameInput: GeneratorData): Boolean {
        val only = gameInput.playerHand.cards.singleOrNull()?.uid ?: return false
        return takenFromPit(gameInput).firstOrNull() == only
    }

    fun theOnlyCardOnMyHandIsTheOnlyPresentInPitAtTurnBegin(gameInput: GeneratorData): Boolean {
        val only = gameInput.playerHand.cards.singleOrNull()?.uid ?: return false
        return takenFromPit(gameInput) == listOf(only) && gameInput.pit.cards.isEmpty()
    }

    fun alreadyOpened(gameInput: GeneratorData, cardsPointsDetector: CardPointsDetector): Boolean =
        settings.playerOpeningStatusBeforeTurnBegins == PlayerOpeningStatus.alreadyOpened || gameInput.generatedMoves.any { it is CreateNewMeldMove }

    private fun takenFromPit(data: GeneratorData): List<Byte> =
        data.generatedMoves.filterIsInstance<TakeCardFromPitMove>().flatMap { move -> move.discardedPileUIDS.map { it.uid } }

    private fun attachable(cards: List<ECard>, melds: List<EMeld>): List<Byte> = cards.filter { card ->
        melds.any { meld -> meldsChecker.attachPositions(meld.cardsUIDS.map { CCard(it) }, listOf(CCard(card.uid))).isNotEmpty() }
    }.map { it.uid }

    /** Hand cards that can take the place of a joker (strictJokers) or a pinella in a table meld. */
    private fun replacingWildCards(data: GeneratorData, strictJokers: Boolean): List<Byte> = data.playerHand.cards.filter { card ->
        !card.isJokerOrPinella && data.melds.any { meld ->
            meld.cardsUIDS.any { wild ->
                data.pack.isJokerOrPinella(wild) && (CCard(wild).value == CCardValue.joker) == strictJokers &&
                    meldsChecker.isValidMeld(meld.cardsUIDS.map { CCard(if (it == wild) card.uid else it) })
            }
        }
    }.map { it.uid }

    /** The cards of cards that pair (or nearly pair) with one of others, a card still unseen completing them. */
    private fun paired(cards: List<ECard>, others: List<ECard>, available: Map<Byte, ECard>, nearly: Boolean): List<Byte> {
        val unseen = available.values.filter { !it.isJokerOrPinella }.map { it.uid % 52 }.toSet()
        val wildUnseen = available.values.any { it.isJokerOrPinella }
        return cards.filter { a ->
            !a.isJokerOrPinella && others.any { b -> b.uid != a.uid && !b.isJokerOrPinella && thirdCards(CCard(a.uid), CCard(b.uid), nearly).any { wildUnseen || it in unseen } }
        }.map { it.uid }
    }

    /** The cards, as suit * 13 + rank, that make a meld of three with a and b. */
    private fun thirdCards(a: CCard, b: CCard, nearly: Boolean): List<Int> {
        val suit = a.color.ordinal
        if (a.value == b.value) return if (nearly || a.color == b.color) emptyList() else (0..3).filter { it != suit && it != b.color.ordinal }.map { it * 13 + a.value.ordinal }
        if (a.color != b.color) return emptyList()
        fun ranks(c: CCard) = if (c.value == CCardValue.ace) listOf(0, 13) else listOf(c.value.ordinal)
        return ranks(a).flatMap { ra -> ranks(b).map { rb -> minOf(ra, rb) to maxOf(ra, rb) } }.flatMap { (low, high) ->
            when {
                nearly && high - low == 2 -> listOf(low + 1)
                !nearly && high - low == 1 -> listOf(low - 1, high + 1).filter { it in 0..13 }
                else -> emptyList()
            }
        }.map { suit * 13 + it % 13 }
    }
}
