/*
 * Main-menu buttons reportable at first start-up; each constant's name is the value sent.
 */
package com.telvezo.android.cards.startupmanager.modules

enum class TrackingAtFirstStartupButtonID {
    playSingleGameOffline,
    openLeaderboardsPanel,
    openGeoLeaderboardsPanel,
    openSettingsPanel,
    openRulesAndSupportPanel,
    openPurchasePanel,
    updateOnGooglePlayStore,
    quitButton
}
