/*
 * Callback that clears the fragment's done-button processing flag.
 */
package com.telvezo.android.cards.gui.game

class GameFragmentOnViewCreatedDoneResetAction(private val fragment: GameFragment) : () -> Unit {

    override fun invoke() {
        fragment.isDoneButtonProcessing = false
    }

}
