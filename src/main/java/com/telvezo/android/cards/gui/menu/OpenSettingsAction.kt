/*
 * Navigates from the main menu to the settings section screen, using the generated directions and
 * the fragment's navigation controller.
 */
package com.telvezo.android.cards.gui.menu

import androidx.navigation.fragment.findNavController

internal class OpenSettingsAction(
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        MainMenuFragmentDirections.actionMainMenuFragmentToSettingsSectionItemFragment().let { directions ->
            fragment.findNavController().navigate(directions)
        }
    }
}
