/*
 * Builds a callback that closes the end-game dialog and pops the back stack without touching the
 * game; it serves as the interrupt's completion.
 */
package com.telvezo.android.cards.gui.endgameandscores

import androidx.navigation.fragment.findNavController

fun EndGameAndScores.dismissEndGameAndPopBackAfterInterrupt(): () -> Unit {
    return {
        EndGameAndScores.eventualEndGameAndScores?.dismissThisDialog()
        findNavController().popBackStack()
    }
}
