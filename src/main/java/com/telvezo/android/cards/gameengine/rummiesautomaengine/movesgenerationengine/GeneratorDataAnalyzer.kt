package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.ECard
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPack
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators.AbstractGeneratorOperation

/**
 * Questions about a branch that the adapters and the operations ask. "uids" are card uids; the
 * index from cardUIDSAncoraDisponibiliIndexed holds the cards not yet seen, by uid.
 */
class GeneratorDataAnalyzer(val settings: GeneratorConfiguration) {
    fun firstCardInThePitCouldBeUseful(data: GeneratorData, fromTheEngineMainWorkflow: Boolean): Boolean = TODO("automa")

    fun cardUIDSAncoraDisponibiliIndexed(data: GeneratorData): Map<Byte, ECard> = TODO("automa")

    fun cercaCarteAccoppiabiliA1(cards: List<ECard>, among: List<ECard>, uidsAncoraDisponibiliIndexed: Map<Byte, ECard>, data: GeneratorData): List<Byte> = TODO("automa")

    fun cercaCarteAccoppiabiliA2(cards: List<ECard>, uids: List<Byte>, uidsAncoraDisponibiliIndexed: Map<Byte, ECard>, data: GeneratorData): List<Byte> = TODO("automa")

    fun cercaCarteAccoppiabiliA4(uidsCarteDaConsiderare: List<Byte>, uidsCartePossedute: List<Byte>, uidsAncoraDisponibiliIndexed: Map<Byte, ECard>, settings: GeneratorData): List<Byte> = TODO("automa")

    fun cercaCarteDistantiUnaCartaDa1(cards: List<ECard>, uids: List<Byte>, uidsAncoraDisponibiliIndexed: Map<Byte, ECard>, data: GeneratorData): List<Byte> = TODO("automa")

    fun cercaCarteDistantiUnaCartaDa3(cards: List<ECard>, among: List<ECard>, uidsAncoraDisponibiliIndexed: Map<Byte, ECard>, data: GeneratorData): List<Byte> = TODO("automa")

    fun cercaCarteDistantiUnaCartaDa4(uidsCarteDaConsiderare: List<Byte>, uidsCartePossedute: List<Byte>, uidsAncoraDisponibiliIndexed: Map<Byte, ECard>, settings: GeneratorData): List<Byte> = TODO("automa")

    fun cercaCarteCheFormanoNuovGiochi(cards: List<ECard>, data: GeneratorData): List<Byte> = TODO("automa")

    fun cercaSingoleCarteCheFormanoNuoviGiochiConCarte(hand: List<ECard>, cards: List<ECard>, data: GeneratorData): List<Byte> = TODO("automa")

    fun carteChePossonoEssereAttaccateAGiochiSulCampo(cards: List<ECard>, settings: GeneratorData): List<Byte> = TODO("automa")

    fun carteDelPozzoRiutilizzabiliABreveTermine(data: GeneratorData): List<Byte> = TODO("automa")

    fun carteDelPozzoRiutilizzabiliALungoTermine(data: GeneratorData): List<Byte> = TODO("automa")

    fun carteProveninentiDalPozzoAncoraInManoAlCompagnoDiSquadra(data: GeneratorData, settings: GeneratorConfiguration): List<Byte> = TODO("automa")

    fun carteProveninentiDalPozzoAncoraInManoAllAvversarioSuccessivo(data: GeneratorData, settings: GeneratorConfiguration): List<Byte> = TODO("automa")

    fun carteProveninentiDalPozzoAncoraInManoAllAvversarioPrecedente(data: GeneratorData, settings: GeneratorConfiguration): List<Byte> = TODO("automa")

    fun carteDelTalloneOInManoAgliAltriGiocatori(data: GeneratorData): List<Byte> = TODO("automa")

    fun carteInManoProvenientiDalPozzoCheSeScartateDeterminanoUndo(data: GeneratorData, settings: GeneratorConfiguration): List<Byte> = TODO("automa")

    fun carteInManoCheCorrispondonoAJokersOPinelle(data: GeneratorData): List<Byte> = TODO("automa")

    fun carteInManoChePossonoPrendereStrictJokers(data: GeneratorData): List<Byte> = TODO("automa")

    fun carteInManoChePossonoPrendereStrictPinellas(data: GeneratorData): List<Byte> = TODO("automa")

    fun carteInManoChePossonoEssereAttaccateAMieiGiochiSulCampo(data: GeneratorData): List<Byte> = TODO("automa")

    fun carteInManoChePossonoEssereAttaccateAGiochiDelTeamAvversarioSulCampo(data: GeneratorData): List<Byte> = TODO("automa")

    fun uidsOfDoubleCardsInHand(data: GeneratorData): List<Byte> = TODO("automa")

    fun cardsFromCardsUIDS(uids: List<Byte>, pack: EPack): List<ECard> = pack.cards(uids)

    fun cardsUIDSOfCards(cards: List<ECard>): List<Byte> = cards.map { it.uid }

    fun cardsSortedByDescendingPointsValue(cards: List<Byte>, gameInput: GeneratorData, cardsPointsDetector: CardPointsDetector): List<ECard> = TODO("automa")

    fun cardsSortedByAscendingPointsValue(cards: List<Byte>, gameInput: GeneratorData, cardsPointsDetector: CardPointsDetector): List<ECard> = TODO("automa")

    fun failedToPassFinalChecksBeforePassingTurnToTheNexPlayer(gameInput: GeneratorData, cardsPointsDetector: CardPointsDetector, operation: AbstractGeneratorOperation): Boolean = TODO("automa")

    fun theOnlyCardOnMyHandIsTheDeepestCardTakenFromPit(gameInput: GeneratorData): Boolean = TODO("automa")

    fun theOnlyCardOnMyHandIsTheOnlyPresentInPitAtTurnBegin(gameInput: GeneratorData): Boolean = TODO("automa")

    fun alreadyOpened(gameInput: GeneratorData, cardsPointsDetector: CardPointsDetector): Boolean = TODO("automa")
}
