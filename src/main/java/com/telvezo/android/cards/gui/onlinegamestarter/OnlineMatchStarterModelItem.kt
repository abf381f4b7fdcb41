/*
 * Holds who sits in a seat and the flags the starter and its list read. Only invited is fixed once
 * built, while the other flags can be changed in place. The two checks compare playerId with the
 * signed-in player and with the players of the current game.
 */
package com.telvezo.android.cards.gui.onlinegamestarter

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames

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
    fun isMe(): Boolean = playerId == ModGooglePlayGames.playerID

    /** The match's player in this seat is an automa. */
    fun isAutoma(): Boolean = GameManager.eventualGame?.players?.firstOrNull { it.playerID == playerId }?.isHuman == false
}
