/*
 * Answers a request to resume a suspended online game by asking GameManager to resume that remote
 * match ID, handing it a success action that reopens the match and a failure action that shows an
 * error.
 */
package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.onmonlinematch2manager.ReceivedOnlineGameResumeFromSuspensionParams

internal class AcceptIncomingResumeFromSuspensionAction(
    private val resumeFromSuspensionParams: ReceivedOnlineGameResumeFromSuspensionParams,
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        GameManager.resumeSuspendedGameOnline(
            resumeFromSuspensionParams.remoteMatchID,
            AcceptIncomingResumeFromSuspensionSuccessAction(fragment, resumeFromSuspensionParams),
            AcceptIncomingResumeFromSuspensionFailureAction(fragment)
        )
    }
}
