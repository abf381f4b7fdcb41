/*
 * Callback that asks the fragment to show its secondary menu.
 */
package com.telvezo.android.cards.gui.game

class GameFragmentOnViewCreatedSecondaryMenuAction(private val fragment: GameFragment) : () -> Unit {

    override fun invoke() {
        fragment.showSecondaryMenu()
    }

}
