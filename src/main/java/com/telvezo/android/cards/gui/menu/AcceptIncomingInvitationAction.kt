/*
 * Accepts a received online game invitation by passing its remote match ID to GameManager, along
 * with a success action that reopens the match and a failure action that reports an error.
 */
package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.onmonlinematch2manager.ReceivedOnlineGameInvitationParams

internal class AcceptIncomingInvitationAction(
    private val invitationParams: ReceivedOnlineGameInvitationParams,
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        GameManager.acceptInvitationToPlayGameOnline(
            invitationParams.remoteMatchID,
            AcceptIncomingInvitationSuccessAction(fragment, invitationParams),
            AcceptIncomingInvitationFailureAction(fragment)
        )
    }
}
