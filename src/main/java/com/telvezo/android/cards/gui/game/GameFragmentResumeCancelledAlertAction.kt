/*
 * Callback that shows the message captured at construction in an error alert.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.alerts.ErrorAlert

class GameFragmentResumeCancelledAlertAction(private val message: String) : () -> Unit {

    override fun invoke() {
        ErrorAlert.show(message)
    }

}
