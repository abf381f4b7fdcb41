/*
 * Callback that forwards to the fragment's handler that requests the geo-leaderboards permission.
 */
package com.telvezo.android.cards.gui.menu

internal class RequestGeoLeaderboardsPermissionAction(
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        fragment.onClickRequestPermissionForGeoleaderboards()
    }
}
