/*
 * Shows a localized error alert about the suspension request sent to opponents, but only when a
 * game exists and not all of its online players belong to this device.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.utils.localized

internal object ShowSuspensionOpponentsAlert : () -> Unit {
    override fun invoke() {
        GameManager.eventualGame?.let { notNullGame ->
            if (!notNullGame.areAllOnlinePlayersOwnedByThisDevice()) {
                ErrorAlert.show(localized(R.string.onlineGameAskedSuspensionToOpponents))
            }
        }
    }
}
