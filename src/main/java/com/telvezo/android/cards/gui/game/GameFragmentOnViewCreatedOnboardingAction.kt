/*
 * Callback that asks the fragment to show simple onboarding if necessary, passing true.
 */
package com.telvezo.android.cards.gui.game

class GameFragmentOnViewCreatedOnboardingAction(private val fragment: GameFragment) : () -> Unit {

    override fun invoke() {
        fragment.showSimpleOnboardingIfNecessary(true)
    }

}
