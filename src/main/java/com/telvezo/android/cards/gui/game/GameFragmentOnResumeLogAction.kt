/*
 * Callback that sends the same fixed event name to the remote event logger on every invocation.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.utils.RemoteEventLogger

object GameFragmentOnResumeLogAction : () -> Unit {

    override fun invoke() {
        RemoteEventLogger.logEvent("GameFragment.onResume().pleaseDismissMeImmediatelyAfterOpening")
    }

}
