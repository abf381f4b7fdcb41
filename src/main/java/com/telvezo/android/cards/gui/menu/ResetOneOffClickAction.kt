/*
 * Clears the shared one-off click guard, then hides the wait view through the fragment's internal
 * method.
 */
package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.utils.OnOneOffClickListener

internal class ResetOneOffClickAction(
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        OnOneOffClickListener.reset()
        fragment.internalHideWaitPleaseView()
    }
}
