package com.telvezo.android.cards.gameengine.gamemodel

import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove

/** One player's turn. */
class CTurn(val UID: Int) {
    val significativeMoves: MutableList<CPlayerMove> = mutableListOf()
}
