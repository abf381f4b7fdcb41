package com.telvezo.android.cards.gui.onlinegamestarter

/** One seat of [OnlineMatchStarterModel]. */
class OnlineMatchStarterModelItem(
    var playerId: String = "",
    var playerNameIfMatchedOrInvited: String = "",
    val invited: Boolean = false,
    var matching: Boolean = false,
    var matched: Boolean = false,
    var refusedInvite: Boolean = false,
    var acceptedInvite: Boolean = false,
) {
    fun isMe(): Boolean = TODO("online")

    fun isAutoma(): Boolean = TODO("online")
}
