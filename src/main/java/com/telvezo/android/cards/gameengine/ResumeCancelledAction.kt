/*
 * Singleton callback that, only when a game fragment currently exists, tells it the resume was
 * cancelled, passing the localized refusal message.
 */
package com.telvezo.android.cards.gameengine

import com.telvezo.android.cards.R
import com.telvezo.android.cards.gui.game.GameFragment
import com.telvezo.android.cards.utils.localized

internal object ResumeCancelledAction : () -> Unit {

    override operator fun invoke() {

        GameFragment.eventualGameFragment?.resumeCancelled(
            localized(R.string.oneOreMorePlayersRefusedToResumeGame)
        )
    }
}
