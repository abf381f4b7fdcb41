/*
 * Callback that can show an error alert with the localized text for a completed online game
 * suspension.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.utils.localized

class GameFragmentEventualGameChangedAlertAction(private val showMessage: Boolean) : () -> Unit {

    override fun invoke() {
        // When showMessage is false, invoking does nothing; otherwise the alert is shown with 2000
        // passed as its second argument.
        if (showMessage) {
            ErrorAlert.show(localized(R.string.onlineGameSuspensionCompleted), 2000)
        }
    }

}
