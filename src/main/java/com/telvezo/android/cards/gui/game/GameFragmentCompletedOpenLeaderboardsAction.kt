/*
 * Callback that opens the leaderboards on the main menu fragment when one is returned, and does
 * nothing otherwise.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gui.menu.MainMenuFragment

object GameFragmentCompletedOpenLeaderboardsAction : () -> Unit {

    override fun invoke() {
        MainMenuFragment.getEventualMainMenuFragment()?.openLeaderboards()
    }

}
