package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.onmonlinematch2manager.ReceivedOnlineGameResumeFromSuspensionParams

internal class AcceptIncomingResumeFromSuspensionAction(
    private val resumeFromSuspensioneParams: ReceivedOnlineGameResumeFromSuspensionParams,
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        // Same pattern as accepting an invitation, but success resumes with false and no params,
        // and failure shows its own alert.
        GameManager.resumeSuspendedGameOnline(
            resumeFromSuspensioneParams.remoteMatchID,
            AcceptIncomingResumeFromSuspensionSuccessAction(fragment, resumeFromSuspensioneParams),
            AcceptIncomingResumeFromSuspensionFailureAction(fragment)
        )
    }
}
