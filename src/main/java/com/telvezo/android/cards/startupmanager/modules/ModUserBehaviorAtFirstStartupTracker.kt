package com.telvezo.android.cards.startupmanager.modules

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException

/** At the first start-up only, reports to the server the first main-menu button pressed. */
object ModUserBehaviorAtFirstStartupTracker {
    private var firstButtonTracked = false

    fun trackOnServerIfFirstButtonPressedAtFirstStartupWithButtonID(buttonID: TrackingAtFirstStartupButtonID) {
        if (firstButtonTracked || !ModAppStartupsCounter.isFirstStartup()) return
        firstButtonTracked = true
        CoroutineScope(Dispatchers.IO).launch {
            try {
                ModCardsServer.playerService.trackFirstButtonPressedAtFirstStartup(vendorID = ModFirebase.identifierForVendor, buttonID = buttonID.name)
            } catch (e: IOException) {
                // Not reported when the server cannot be reached.
            }
        }
    }
}
