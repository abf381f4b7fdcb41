/*
 * Builds the NavDirections that move from the settings section list to the detail screen, carrying
 * the chosen section as the string argument currSection. Callers only ever see the NavDirections
 * interface, because the concrete data class and the constructor of the outer class are private.
 */
package com.telvezo.android.cards.gui.settings

import android.os.Bundle
import androidx.navigation.NavDirections
import com.telvezo.android.cards.R

/** Safe Args directions of settingsSectionItemFragment (res/xml/nav_graph.xml). */
class SettingsSectionItemFragmentDirections private constructor() {
    private data class ActionSettingsSectionItemFragmentToSettingsDetailItemFragment(
        val currSection: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_settingsSectionItemFragment_to_settingsDetailItemFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The key must be the argument name the detail destination reads back.
            result.putString("currSection", this.currSection)
            return result
        }
    }

    companion object {
        /**
         * The only way to obtain this action from outside the class.
         */
        fun actionSettingsSectionItemFragmentToSettingsDetailItemFragment(currSection: String): NavDirections =
            ActionSettingsSectionItemFragmentToSettingsDetailItemFragment(currSection)
    }
}
