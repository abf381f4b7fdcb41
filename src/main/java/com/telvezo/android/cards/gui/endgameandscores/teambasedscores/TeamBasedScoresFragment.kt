package com.telvezo.android.cards.gui.endgameandscores.teambasedscores

import androidx.fragment.app.Fragment

/** Each team's scores per match of the game. Child of the end-of-game dialog. */
class TeamBasedScoresFragment : Fragment() {

    fun reload(): Unit = TODO("table")

    fun scrollToEnd(): Unit = TODO("table")
}
