/*
 * Shows one line per player of GameManager.eventualGame: the alias, the summed points of the cards
 * still in hand, and those cards as value and color. onCreateView wraps a TextView in a ScrollView
 * and fills it at once; reload can refresh it later.
 */
package com.telvezo.android.cards.gui.endgameandscores.playershandsdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telvezo.android.cards.gameengine.GameManager

/** Each player's hand and points at the end of a single game. Child of the end-of-game dialog. */
class PlayersHandsDetailsFragment : Fragment() {

    private var text: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(requireContext()).apply { addView(TextView(context).also { text = it }) }.also { reload() }

    fun reload() {
        // With no game the text stays as it was. An empty hand prints 0 and empty parentheses, as
        // in "alias: 0 ()".
        val game = GameManager.eventualGame ?: return
        text?.text = game.players.joinToString("\n") { player ->
            "${player.alias}: ${player.hand.cards.sumOf { it.points }} (${player.hand.cards.joinToString(" ") { "${it.value} ${it.color}" }})"
        }
    }
}
