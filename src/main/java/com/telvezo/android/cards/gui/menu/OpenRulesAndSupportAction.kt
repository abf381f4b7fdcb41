/*
 * Navigates from the main menu to the rules and support screen, using the generated directions and
 * the fragment's navigation controller.
 */
package com.telvezo.android.cards.gui.menu

import androidx.navigation.fragment.findNavController

internal class OpenRulesAndSupportAction(
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        MainMenuFragmentDirections.actionMainMenuFragmentToRulesAndSupportItemFragment().let { directions ->
            fragment.findNavController().navigate(directions)
        }
    }
}
