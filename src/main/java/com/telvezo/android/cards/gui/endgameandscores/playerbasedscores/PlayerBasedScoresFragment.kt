package com.telvezo.android.cards.gui.endgameandscores.playerbasedscores

import androidx.fragment.app.Fragment

/** Each player's scores per match of a score game. Child of the end-of-game dialog. */
class PlayerBasedScoresFragment : Fragment() {

    fun reload(): Unit = TODO("table")

    fun scrollToEnd(): Unit = TODO("table")
}
