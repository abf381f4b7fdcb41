package com.telvezo.android.cards.gui.onlinegamestarter

import com.telvezo.android.cards.cardsserverapi.dto.inviteableplayers.InviteablePlayerDto
import com.telvezo.android.cards.cardsserverapi.dto.inviteableplayers.InviteablePlayerStatus
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames

/** The seats the online match starter shows; seat 0 is this device's player. */
object OnlineMatchStarterModel {
    var model: MutableList<OnlineMatchStarterModelItem>? = null

    /** One seat a player: this device's player in seat 0, the others still to be found (the starter fills them from the match). */
    fun setupModel(onlinePlayersCount: Int, useCurrentMatchFromOnlineMatchManager: Boolean = false) {
        model = MutableList(onlinePlayersCount) { i ->
            if (i == 0) OnlineMatchStarterModelItem(ModGooglePlayGames.playerID, ModGooglePlayGames.playerAlias, matched = true) else OnlineMatchStarterModelItem()
        }
    }

    fun invitingPlayersIDS(): List<String> = invitedSeats().map { it.playerId }

    fun isStartingAnInviteGame(): Boolean = invitedSeats().isNotEmpty()

    fun noneOfTheInvitedPlayersAccepted(): Boolean = invitedSeats().none { it.acceptedInvite }

    fun noneOfThePlayersMatched(): Boolean = model.orEmpty().none { !it.isMe() && !it.invited && it.matched }

    fun hasBeenFilledWithPlayersToBeInvited(): Boolean = isStartingAnInviteGame()

    /** The chosen players take the seats after this device's one. */
    fun updateModelWithWillBeSoonInvitedPlayers(players: List<InviteablePlayerDto>) {
        val seats = model ?: return
        for (i in 1 until seats.size) {
            seats[i] = players.getOrNull(i - 1)?.let { OnlineMatchStarterModelItem(it.playerId, it.censoredAlias, invited = true) } ?: OnlineMatchStarterModelItem()
        }
    }

    fun inviteablePlayersFromModel(): List<InviteablePlayerDto> =
        invitedSeats().map { InviteablePlayerDto(it.playerId, it.playerNameIfMatchedOrInvited, InviteablePlayerStatus.unknown) }

    private fun invitedSeats(): List<OnlineMatchStarterModelItem> = model.orEmpty().filter { it.invited }
}
