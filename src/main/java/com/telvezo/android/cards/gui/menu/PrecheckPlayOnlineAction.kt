/*
 * Runs the online-play precheck; on success the geo-leaderboards permission request follows, and
 * on failure the fragment's button listeners are re-enabled.
 */
package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.startupmanager.modules.ModPlayOnline

internal class PrecheckPlayOnlineAction(
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        val onOK = RequestGeoLeaderboardsPermissionAction(fragment)
        val onFailure = ReEnableButtonListenersAction(fragment)
        ModPlayOnline.precheckPlayOnlineGameIfPossible(onOK, onFailure)
    }
}
