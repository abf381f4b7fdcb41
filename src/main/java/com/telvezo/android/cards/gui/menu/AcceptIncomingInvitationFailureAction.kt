/*
 * Runs when accepting an invitation fails: the wait view is hidden first, then a localized
 * not-connected error alert is shown for 2500 ms.
 */
package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.utils.localized

internal class AcceptIncomingInvitationFailureAction(
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        fragment.hideWaitPleaseView()
        ErrorAlert.show(R.string.cannotAcceptOnlineGameInvitationYouAreNotYetConnectedToGameCenter.localized(), 2500L)
    }
}
