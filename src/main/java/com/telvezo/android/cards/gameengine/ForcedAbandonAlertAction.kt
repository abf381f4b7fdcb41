/*
 * Singleton callback showing an error alert with the localized forced-abandon text; the
 * forced-abandon dismiss action passes it as its completion.
 */
package com.telvezo.android.cards.gameengine

import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.utils.localized

internal object ForcedAbandonAlertAction : () -> Unit {

    override operator fun invoke() {

        ErrorAlert.show(localized(R.string.forcedAbandon_youMissedTooManyTurnsWithoutMoving))
    }
}
