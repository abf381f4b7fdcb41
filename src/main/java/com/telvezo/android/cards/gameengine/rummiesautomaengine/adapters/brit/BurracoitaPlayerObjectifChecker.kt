package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.brit

import com.telvezo.android.cards.gameengine.gamemodel.CGame

/** Tells whether a player is close to his objective: closing, a burraco or the small stock. */
class BurracoitaPlayerObjectifChecker {
    fun currentPlayerIsNextToHisObjectif(game: CGame): Boolean = TODO("automa")

    fun nextAdversaireIsNextToHisObjectif(game: CGame): Boolean = TODO("automa")
}
