package com.telvezo.android.cards.startupmanager.modules

/** At the first start-up only, reports to the server the first main-menu button pressed. */
object ModUserBehaviorAtFirstStartupTracker {
    fun trackOnServerIfFirstButtonPressedAtFirstStartupWithButtonID(buttonID: TrackingAtFirstStartupButtonID) {
        TODO("server")
    }
}
