package com.telvezo.android.cards.gui.onlinegamestarter

import com.telvezo.android.cards.cardsserverapi.dto.inviteableplayers.InviteablePlayerDto

/** The seats the online match starter shows; seat 0 is this device's player. */
object OnlineMatchStarterModel {
    var model: MutableList<OnlineMatchStarterModelItem>? = null

    fun setupmodel(onlinePlayersCount: Int, useCurrentMatchFromOnlineMatchManager: Boolean = false): Unit = TODO("online")

    fun invitingPlayersIDS(): List<String> = TODO("online")

    fun isStartingAnInviteGame(): Boolean = TODO("online")

    fun noneOfTheInvitedPlayersAccepted(): Boolean = TODO("online")

    fun noneOfThePlayersMatched(): Boolean = TODO("online")

    fun hasBeenFilledWithPlayersToBeInvited(): Boolean = TODO("online")

    fun updateModelWithWillBeSoonInviteadPlayers(players: List<InviteablePlayerDto>): Unit = TODO("online")

    fun inviteblePlayersFromModel(): List<InviteablePlayerDto> = TODO("online")
}
