package com.telvezo.android.cards.gameengine.gamemodel

import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove

/**
 * One player's turn, added to the player's turns when it begins. UIDs grow through the game, so
 * they order the turns of all players; handCardsCountAtBegin tells whether he laid cards.
 */
class CTurn(val UID: Int, val handCardsCountAtBegin: Int) {
    val significativeMoves: MutableList<CPlayerMove> = mutableListOf()
}
