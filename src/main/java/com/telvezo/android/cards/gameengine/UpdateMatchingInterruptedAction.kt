/*
 * Singleton callback that shows an error alert with the localized matching-interrupted message,
 * also passing 3500L, unlike the forced-abandon alert.
 */
package com.telvezo.android.cards.gameengine

import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.utils.localized

internal object UpdateMatchingInterruptedAction : () -> Unit {

    override operator fun invoke() {

        ErrorAlert.show(localized(R.string.matchingInterruptedAnAdversaireCancelledMessage), 3500L)
    }
}
