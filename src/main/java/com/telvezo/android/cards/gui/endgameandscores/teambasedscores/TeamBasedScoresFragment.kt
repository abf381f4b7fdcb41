/*
 * Builds a plain-text score table per team from GameManager.eventualGame: a header naming each
 * team by its members, then one tab-separated row per match index. onCreateView wraps a TextView
 * in a ScrollView, keeps both and fills the text at once. reload refreshes the table, and
 * scrollToEnd shows the last row.
 */
package com.telvezo.android.cards.gui.endgameandscores.teambasedscores

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telvezo.android.cards.gameengine.GameManager

/** Each team's scores per match of the game, one row a match. Child of the end-of-game dialog. */
class TeamBasedScoresFragment : Fragment() {

    private var scroll: ScrollView? = null
    private var text: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(requireContext()).apply { addView(TextView(context).also { text = it }) }.also { scroll = it; reload() }

    fun reload() {
        val teams = GameManager.eventualGame?.teams ?: return
        // The longest team score list sets the row count; shorter lists leave empty cells, and
        // with no teams only the header is shown.
        val matches = teams.maxOfOrNull { it.scores.size } ?: 0
        // Each header cell joins the member aliases with "+", so two teams of two read "a+b", a
        // tab, then "c+d".
        text?.text = (listOf(teams.joinToString("\t") { team -> team.players.joinToString("+") { it.alias } }) +
            (0 until matches).map { m -> teams.joinToString("\t") { "${it.scores.getOrNull(m)?.points ?: ""}" } }).joinToString("\n")
    }

    fun scrollToEnd() {
        // post runs the scroll later on the UI thread, after the new text can be laid out.
        scroll?.post { scroll?.fullScroll(View.FOCUS_DOWN) }
    }
}
