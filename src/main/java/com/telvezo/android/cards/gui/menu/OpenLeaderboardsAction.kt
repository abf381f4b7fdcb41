/*
 * Callback that asks the main menu fragment to open the leaderboards.
 */
package com.telvezo.android.cards.gui.menu

internal class OpenLeaderboardsAction(
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        fragment.openLeaderboards()
    }
}
