/*
 * Callback that marks, on the fragment it was built with, that the suspension alert was closed
 * with accept.
 */
package com.telvezo.android.cards.gui.game

class GameFragmentEventualGameChangedAcceptAction(private val fragment: GameFragment) : () -> Unit {

    override fun invoke() {
        fragment.managingSuspensionStatus = GameFragment.ManagingSuspensionRequestStatus.AlertClosedWithAccept
    }

}
