package com.telvezo.android.cards.gameengine.movesgenerators

/** Produces the moves of one player's turn. */
interface MovesGenerator {
    fun execute(mover: String)
    fun cancel()
}
