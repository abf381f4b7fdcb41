package com.telvezo.android.cards.gui.endgameandscores.playershandsdetails

import androidx.fragment.app.Fragment

/** Each player's hand and points at the end of a single game. Child of the end-of-game dialog. */
class PlayersHandsDetailsFragment : Fragment() {

    fun reload(): Unit = TODO("table")
}
