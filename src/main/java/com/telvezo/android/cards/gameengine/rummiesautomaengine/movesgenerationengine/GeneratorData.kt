package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EDeck
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EMeld
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPack
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.EngineMove

/**
 * One branch of the generation: the game as the automatic player sees it, and the moves that led
 * there. pack is the catalog of all cards; stock is the stock. The pitCardsIn lists hold the cards
 * other players took from the discard pile and still hold.
 */
class GeneratorData(
    val pack: EPack,
    val playerHand: EDeck,
    val stock: EDeck,
    val pit: EDeck,
    var melds: List<EMeld>,
    val playerTeamMelds: List<EMeld>,
    val playerTeamAlreadyTookSmallStock: Boolean,
    val numberOfCardsInPlayerHandAtTurnBegin: Int,
    val generatedMoves: MutableList<EngineMove> = mutableListOf(),
    val pitCardsInNextAdversaryHand: List<Byte> = emptyList(),
    val pitCardsInPreviousAdversaryHand: List<Byte> = emptyList(),
    val pitCardsInTeamMateHand: List<Byte> = emptyList(),
) {
    fun areThereExistingMelds(): Boolean = melds.isNotEmpty()

    fun deepClone(): GeneratorData = GeneratorData(
        pack = pack,
        playerHand = EDeck(playerHand.cards),
        stock = EDeck(stock.cards),
        pit = EDeck(pit.cards),
        melds = melds,
        playerTeamMelds = playerTeamMelds,
        playerTeamAlreadyTookSmallStock = playerTeamAlreadyTookSmallStock,
        numberOfCardsInPlayerHandAtTurnBegin = numberOfCardsInPlayerHandAtTurnBegin,
        generatedMoves = generatedMoves.toMutableList(),
        pitCardsInNextAdversaryHand = pitCardsInNextAdversaryHand,
        pitCardsInPreviousAdversaryHand = pitCardsInPreviousAdversaryHand,
        pitCardsInTeamMateHand = pitCardsInTeamMateHand,
    )
}
