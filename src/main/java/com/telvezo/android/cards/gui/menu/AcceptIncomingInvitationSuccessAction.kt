/*
 * Runs when accepting an invitation succeeds: it resumes the remote match, passing true and the
 * invitation params, and only then hides the wait view.
 */
package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.onmonlinematch2manager.ReceivedOnlineGameInvitationParams

internal class AcceptIncomingInvitationSuccessAction(
    private val fragment: MainMenuFragment,
    private val invitationParams: ReceivedOnlineGameInvitationParams
) : () -> Unit {
    override fun invoke() {
        fragment.resumeOnlineMatch(invitationParams.remoteMatchID, true, invitationParams)
        fragment.hideWaitPleaseView()
    }
}
