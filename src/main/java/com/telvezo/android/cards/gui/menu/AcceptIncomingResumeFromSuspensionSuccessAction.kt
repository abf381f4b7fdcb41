/*
 * Runs when resuming from suspension succeeds: it resumes the remote match with false and, unlike
 * the invitation path, without a params object, then hides the wait view.
 */
package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.onmonlinematch2manager.ReceivedOnlineGameResumeFromSuspensionParams

internal class AcceptIncomingResumeFromSuspensionSuccessAction(
    private val fragment: MainMenuFragment,
    private val resumeFromSuspensionParams: ReceivedOnlineGameResumeFromSuspensionParams
) : () -> Unit {
    override fun invoke() {
        fragment.resumeOnlineMatch(resumeFromSuspensionParams.remoteMatchID, false)
        fragment.hideWaitPleaseView()
    }
}
