/*
 * Builds a callback that closes the end-game dialog and pops the receiver's navigation back stack.
 * The pop goes through the receiver fragment, so it happens even when no static instance is
 * registered.
 */
package com.telvezo.android.cards.gui.endgameandscores

import androidx.navigation.fragment.findNavController
import com.telvezo.android.cards.gameengine.GameManager

fun EndGameAndScores.dismissEndGameAndPopBack(): () -> Unit {
    return {
        EndGameAndScores.eventualEndGameAndScores?.dismissThisDialog()
        // A finished online match is reported complete and left.
        if (GameManager.eventualGame?.infos?.isOnlineGame == true) GameManager.destroy()
        findNavController().popBackStack()
    }
}
