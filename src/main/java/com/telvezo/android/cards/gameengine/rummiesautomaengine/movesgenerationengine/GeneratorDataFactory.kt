/*
 * Builds the first branch of a turn from the shared GameManager.game. The pack holds ECard keyed
 * by card UID, and the hand, stock, discard pile and table melds are mapped to uids through it.
 * For the next and previous players and a team mate, it also records the discard pile cards they
 * took and still hold. The branch starts with no generated moves.
 */
package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.ECard
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EDeck
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EMeld
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPack

object GeneratorDataFactory {
    /** The automatic player's view of GameManager.game at the start of its turn. */
    fun buildInputData(generatorDataAnalyzer: GeneratorDataAnalyzer): GeneratorData {
        val game = GameManager.game
        // associate keeps the last card for a repeated UID, so each UID maps to one ECard.
        val pack = EPack(game.allCards.associate { it.UID to ECard(it.UID, it.isJokerOrPinella()) })
        fun deck(cards: List<CCard>) = EDeck(pack.cards(cards.map { it.UID }))
        val player = game.currentPlayer
        // Collects every UID the player took from the discard pile across its turns and keeps
        // those still in hand. Taking 12 and 30, then laying 12, gives [30]; a null player gives
        // an empty list.
        fun pitCardsInHand(other: CPlayer?): List<Byte> = other?.let { p ->
            p.turns.flatMap { turn -> turn.significativeMoves.flatMap { it.takeCardFromDiscardPile_takenCardsUIDS.orEmpty() } }.filter { uid -> p.hand.cards.any { it.UID == uid } }
        }.orEmpty()
        // Without teams, every table meld counts as the player's own.
        val teamMelds = if (game.teams.isEmpty()) game.melds else game.currentPlayerTeamMelds()
        return GeneratorData(
            pack = pack,
            playerHand = deck(player.hand.cards),
            stock = deck(game.pack.cards),
            pit = deck(game.discardPile.cards),
            melds = game.melds.map { meld -> EMeld(meld.cards.map { it.UID }) },
            playerTeamMelds = teamMelds.map { meld -> EMeld(meld.cards.map { it.UID }) },
            playerTeamAlreadyTookSmallStock = game.teams.isNotEmpty() && game.currentPlayerTeam().smallStockWasTakenInOnePlayerHand(),
            numberOfCardsInPlayerHandAtTurnBegin = player.turns.lastOrNull()?.handCardsCountAtBegin ?: player.hand.size,
            pitCardsInNextAdversaryHand = pitCardsInHand(game.playerAfter(player)),
            pitCardsInPreviousAdversaryHand = pitCardsInHand(game.players.firstOrNull { it !== player && game.playerAfter(it) === player }),
            pitCardsInTeamMateHand = pitCardsInHand(if (game.teams.isEmpty()) null else game.currentPlayerTeamMates().firstOrNull()),
        )
    }
}
