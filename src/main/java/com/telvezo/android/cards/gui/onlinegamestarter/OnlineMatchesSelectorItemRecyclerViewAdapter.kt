/*
 * Lists online matches, showing each one's creation date, localized status and the aliases of its
 * participants in fixed seat labels. Seats are rotated so this device's player always lands in the
 * first label, and team games split players between two label pairs. A tap on a row reads the
 * stored position and asks the fragment to resume that match. The remove method drops a match from
 * the list and also cancels or abandons it through GameManager, depending on its status.
 */
package com.telvezo.android.cards.gui.onlinegamestarter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.telvezo.android.cards.cardsserverapi.dto.onlinematch2.OnlineMatch2Dto
import com.telvezo.android.cards.cardsserverapi.dto.onlinematch2.OnlineMatch2PlayerDto
import com.telvezo.android.cards.cardsserverapi.dto.onlinematch2.OnlineMatchStatus
import com.telvezo.android.cards.databinding.FragmentOnlineMatchesSelectorItemBinding
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.hasTeams
import com.telvezo.android.cards.utils.onmFatalError
import com.telvezo.android.cards.utils.yyyymmddHHMI
import java.lang.ref.WeakReference

class OnlineMatchesSelectorItemRecyclerViewAdapter(
    private val matches: MutableList<OnlineMatch2Dto>,
    private val ownerFragment: WeakReference<OnlineMatchesSelectorFragment>
) : RecyclerView.Adapter<OnlineMatchesSelectorItemRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        FragmentOnlineMatchesSelectorItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).let { ViewHolder(it) }

    /**
     * Rotates a server seat index so this device's player becomes 0. For example, with 4 players,
     * this device at index 2 and dto at index 1: 1 - 2 = -1, plus 4 gives 3. The list must contain
     * this device's playerID.
     */
    private fun localModelPlayerIndex(
        dto: OnlineMatch2PlayerDto,
        list: List<OnlineMatch2PlayerDto>
    ): Int {
        val playersCount = list.count()
        val thisDeviceIndexInTheServerModel =
            list.indexOfFirst { it.playerID == ModGooglePlayGames.playerID }
        val thisDeviceIndexInTheLocalModel =
            list[thisDeviceIndexInTheServerModel].index
        return (dto.index - thisDeviceIndexInTheLocalModel).let {
            if (it < 0)
                it + playersCount
            else it
        }
    }


    private fun playerLabel(
        dto: OnlineMatch2PlayerDto,
        list: List<OnlineMatch2PlayerDto>, holder: ViewHolder
    ): TextView {
        val playersCount = list.count()
        val localModelPlayerIndex = localModelPlayerIndex(dto, list)
        // In team games, local seats 0 and 2 go to team1 (player1, player1teamMate) and seats 1
        // and 3 go to team2 (player2, player3). With 3 players, seat 2 takes player3. With 2
        // players, any seat other than 0 takes player2. Other counts are a fatal error.
        if (Settings.hasTeams) {
            return when (playersCount) {
                2 -> {
                    if (localModelPlayerIndex == 0) holder.team1()[0] else holder.team2()[0]
                }
                3 -> {
                    when (localModelPlayerIndex) {
                        0 -> holder.team1()[0]
                        1 -> holder.team2()[0]
                        else -> holder.team2()[1]
                    }
                }
                4 -> {
                    when (localModelPlayerIndex) {
                        0 -> holder.team1()[0]
                        1 -> holder.team2()[0]
                        2 -> holder.team1()[1]
                        else -> holder.team2()[1]
                    }
                }
                else -> onmFatalError("playersCount $playersCount players in two teams not managed here")
            }
        } else {
            // Without teams the rotated index picks directly from the four labels, so
            // player1teamMate is never used.
            return holder.playersForNonTeamGames()[localModelPlayerIndex]
        }
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        matches[position].let { currentItem ->
            holder.startDate.text = yyyymmddHHMI(currentItem.createdAtTimestamp)
            holder.status.text =
                OnlineMatchStatus.fromString(currentItem.status).localizeDescription
            // Every label is hidden first because a recycled holder may still show a previous
            // match's players. Then only the participants' labels are made visible.
            holder.allPlayersLabels().forEach { it.visibility = View.GONE }
            currentItem.partecipants.forEach { partecipant ->
                playerLabel(partecipant, currentItem.partecipants, holder).also {
                    it.visibility = View.VISIBLE
                    it.text = partecipant.alias
                }
            }
            // The click listener parses this text back to look up the match.
            holder.itemIndex.text = position.toString()
        }
    }


    override fun getItemCount(): Int = matches.size

    /**
     * Out-of-range positions are ignored. The match leaves the list before notifyItemRemoved, so
     * getItemCount already reflects the removal. The rows below are bound again, so their stored
     * positions follow.
     */
    fun remove(position: Int) {
        if (position >= 0 && position < matches.size) {
            deleteGame(matches.removeAt(position))
            this.notifyItemRemoved(position)
            this.notifyItemRangeChanged(position, matches.size - position)
        }
    }

    /**
     * A match that is still matching has its matchmaking cancelled by remoteMatchID. Playing or
     * suspended matches are abandoned with an empty callback. Any other status is only removed
     * from the list.
     */
    private fun deleteGame(matchToBeDeleted: OnlineMatch2Dto) {
        when (OnlineMatchStatus.fromString(matchToBeDeleted.status)) {
            OnlineMatchStatus.matching -> GameManager.cancelMatchmaking(
                true,
                matchToBeDeleted.remoteMatchID
            )

            OnlineMatchStatus.playing,
            OnlineMatchStatus.suspended -> {
                GameManager.detachFromAndAbandonOnlineGame(matchToBeDeleted.remoteMatchID) { }
            }

            else -> {}
        }

    }

    inner class ViewHolder(binding: FragmentOnlineMatchesSelectorItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val itemIndex: TextView = binding.itemIndex
        val entry: ConstraintLayout = binding.entry
        val startDate: TextView = binding.date
        val status: TextView = binding.status
        val player1: TextView = binding.player1
        val player1teamMate: TextView = binding.player1TeamMate
        val player2: TextView = binding.player2
        val player3: TextView = binding.player3
        val player4: TextView = binding.player4

        fun allPlayersLabels() =
            listOf<TextView>(player1, player1teamMate, player2, player3, player4)

        fun playersForNonTeamGames() =
            listOf(player1, player2, player3, player4)

        fun team1() = listOf(player1, player1teamMate)
        fun team2() = listOf(player2, player3)

        init {
            // A tap resumes the match at the stored position. If the fragment is gone, nothing
            // happens, and any exception, such as a stale position, is swallowed.
            binding.entry.setOnClickListener {
                try {
                    val clickedPosition =
                        this.itemIndex.text.toString().let { Integer.parseInt(it) }
                    val model = matches[clickedPosition]
                    ownerFragment.get()?.tryToResumeOnlineGame(model)
                } catch (ex: Throwable) {
                }
            }
        }
    }
}
