package com.telvezo.android.cards.gameengine.gamemodel.moves

object CPlayerMoveFactory {
    /** A move with only its type set. */
    fun buildCPlayerMove(type: CPlayerMoveType): CPlayerMove = CPlayerMove(type)
}
