/*
 * Runs when resuming a suspended game fails: the wait view is hidden, then a localized
 * technical-problem error alert is shown for 2500 ms.
 */
package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.utils.localized

internal class AcceptIncomingResumeFromSuspensionFailureAction(
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        fragment.hideWaitPleaseView()
        ErrorAlert.show(R.string.cannotResumeFromSuspensionDueToATechincalProblem.localized(), 2500L)
    }
}
