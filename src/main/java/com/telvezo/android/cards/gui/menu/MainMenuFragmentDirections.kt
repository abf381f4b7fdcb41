/*
 * Gives the main menu typed navigation actions. Each companion function wraps one action id from
 * the navigation graph in an ActionOnlyNavDirections, which carries no arguments, for use with
 * NavController.navigate. The private constructor leaves the companion as the only way in.
 */
package com.telvezo.android.cards.gui.menu

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.telvezo.android.cards.R

/** Safe Args directions of mainMenuFragment (res/xml/nav_graph.xml). */
class MainMenuFragmentDirections private constructor() {
    companion object {
        /**
         * The action's destination and any pop behaviour are defined in the graph, not here.
         */
        fun actionMainMenuFragmentToGameFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainMenuFragment_to_gameFragment)

        fun actionMainMenuFragmentToSettingsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainMenuFragment_to_settingsFragment)

        fun actionMainMenuFragmentToSettingsSectionItemFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainMenuFragment_to_settingsSectionItemFragment)

        fun actionMainMenuFragmentToRulesAndSupportFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainMenuFragment_to_rulesAndSupportFragment)

        fun actionMainMenuFragmentToRulesAndSupportItemFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainMenuFragment_to_rulesAndSupportItemFragment)

        fun actionMainMenuFragmentToPurchaseFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainMenuFragment_to_purchaseFragment)

        fun actionMainMenuFragmentToLeaderboardsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainMenuFragment_to_leaderboardsFragment)

        /**
         * The function and the id must keep this spelling, since the R.id constant is generated
         * from the graph's action id.
         */
        fun actionMainMenuFragmentToGeoLeaderaboardsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainMenuFragment_to_geoLeaderaboardsFragment)
    }
}
