/*
 * Callback that makes the fragment re-enable its button listeners.
 */
package com.telvezo.android.cards.gui.menu

internal class ReEnableButtonListenersAction(
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        fragment.reEnableButtonListeners()
    }
}
