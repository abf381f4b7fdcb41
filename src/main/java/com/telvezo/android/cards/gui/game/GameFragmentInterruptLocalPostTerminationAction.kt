package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.GameManager

/**
 * Last step of a local interrupt, run after post-termination handling; it interrupts the game,
 * then destroys and dismisses the fragment.
 */
object GameFragmentInterruptLocalPostTerminationAction : () -> Unit {

    override fun invoke() {
        // the second parameter keeps its default value
        GameManager.interruptEventualGame(true) { GameFragmentInterruptLocalDestroyAction() }
    }

}
