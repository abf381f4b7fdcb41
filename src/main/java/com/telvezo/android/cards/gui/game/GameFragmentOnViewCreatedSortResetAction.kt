/*
 * Callback that clears the fragment's sort processing flag.
 */
package com.telvezo.android.cards.gui.game

class GameFragmentOnViewCreatedSortResetAction(private val fragment: GameFragment) : () -> Unit {

    override fun invoke() {
        fragment.isSortProcessing = false
    }

}
