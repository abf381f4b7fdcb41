package com.telvezo.android.cards.gui.endgameandscores

import androidx.navigation.fragment.findNavController

/**
 * This returns an action, and nothing runs until the caller invokes it.
 */
fun EndGameAndScores.dismissEndGameAndPopBack(): () -> Unit {
    return {
        EndGameAndScores.eventualEndGameAndScores?.dismissThisDialog()
        findNavController().popBackStack()
    }
}
