package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.brit

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer

/** Tells whether a player is close to his objective: closing, a burraco or the small stock. */
class BurracoitaPlayerObjectifChecker {
    fun currentPlayerIsNextToHisObjectif(game: CGame): Boolean = isNextToHisObjectif(game, game.currentPlayer)

    fun nextAdversaireIsNextToHisObjectif(game: CGame): Boolean = game.getEventualNextPlayer()?.let { isNextToHisObjectif(game, it) } == true

    /** Two cards or fewer in hand (closing, or the small stock), or a meld of his side one card short of a burraco. */
    private fun isNextToHisObjectif(game: CGame, player: CPlayer): Boolean =
        player.hand.size <= 2 || (if (game.teams.isEmpty()) game.melds else game.teamMelds(game.playerTeam(player))).any { it.cards.size == 6 }
}
