/*
 * Callback that tries to resume an online game, using the remote match ID and game type captured
 * at construction, through the online matches selector.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gui.onlinegamestarter.OnlineMatchesSelectorFragment

class GameFragmentNotificationsObserverResumeAction(private val remoteMatchID: String, private val gameType: CGameType) : () -> Unit {

    override fun invoke() {
        OnlineMatchesSelectorFragment.tryToResumeOnlineGame(remoteMatchID, gameType)
    }

}
