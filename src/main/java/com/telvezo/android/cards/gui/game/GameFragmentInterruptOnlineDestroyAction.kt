/*
 * Callback that asks the current game fragment, if any, to destroy the game manager and dismiss.
 */
package com.telvezo.android.cards.gui.game

object GameFragmentInterruptOnlineDestroyAction : () -> Unit {

    override fun invoke() {
        GameFragment.eventualGameFragment?.destroyGameManagerAndDismiss()
    }

}
