/*
 * Builds a plain-text score table from GameManager.eventualGame: a header of player aliases, then
 * one tab-separated row per match index. onCreateView wraps a TextView in a ScrollView, keeps both
 * in fields and fills the text at once. reload can be called again later to refresh the table, and
 * scrollToEnd then brings the last row into view.
 */
package com.telvezo.android.cards.gui.endgameandscores.playerbasedscores

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telvezo.android.cards.gameengine.GameManager

/** Each player's scores per match of a score game, one row a match. Child of the end-of-game dialog. */
class PlayerBasedScoresFragment : Fragment() {

    private var scroll: ScrollView? = null
    private var text: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(requireContext()).apply { addView(TextView(context).also { text = it }) }.also { scroll = it; reload() }

    fun reload() {
        // With no game, reload returns early and leaves the previous text untouched.
        val players = GameManager.eventualGame?.players ?: return
        // The longest score list sets the row count, so shorter lists get empty cells: lists of 3
        // and 2 scores give 3 rows, the second player's third cell blank. With no players there
        // are no rows under the header.
        val matches = players.maxOfOrNull { it.scores.size } ?: 0
        text?.text = (listOf(players.joinToString("\t") { it.alias }) +
            (0 until matches).map { m -> players.joinToString("\t") { "${it.scores.getOrNull(m)?.points ?: ""}" } }).joinToString("\n")
    }

    fun scrollToEnd() {
        // post queues the scroll on the UI thread, so the text set by reload can be laid out
        // before fullScroll measures the content.
        scroll?.post { scroll?.fullScroll(View.FOCUS_DOWN) }
    }
}
