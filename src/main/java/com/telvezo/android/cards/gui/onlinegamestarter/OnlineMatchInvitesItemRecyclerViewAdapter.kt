/*
 * Shows the owner fragment's inviteable players as rows, each with an alias, a status icon and an
 * invited checkbox. Player data is not held here: every bind, count and click reads the list
 * through the weak reference to the fragment. The bind step writes the row position as text into
 * itemIndex, and a click parses it back to find the player. A click on either the checkbox or the
 * row toggles that player's invitation through the fragment, then refreshes the checkbox and the
 * fragment's labels.
 */
package com.telvezo.android.cards.gui.onlinegamestarter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.telvezo.android.cards.R
import com.telvezo.android.cards.cardsserverapi.dto.inviteableplayers.InviteablePlayerDto
import com.telvezo.android.cards.cardsserverapi.dto.inviteableplayers.InviteablePlayerStatus
import com.telvezo.android.cards.databinding.FragmentOnlineMatchInvitesItemBinding
import com.telvezo.android.cards.gui.cutoutdetector.CutoutDetectorView
import java.lang.ref.WeakReference

class OnlineMatchInvitesItemRecyclerViewAdapter(
    private val ownerFragment: WeakReference<OnlineMatchInvitesFragment>

) : RecyclerView.Adapter<OnlineMatchInvitesItemRecyclerViewAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        FragmentOnlineMatchInvitesItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).let { ViewHolder(it) }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The double-bang throws if the fragment has been collected, so binding expects the
        // fragment to outlive the list.
        val ownerFragmentInstance = ownerFragment.get()!!
        ownerFragmentInstance.getPlayers()[position].let { currentItem: InviteablePlayerDto ->

            holder.playerName.text = currentItem.censoredAlias
            // Players not in the game, or of unknown status, get the empty-seat icon. Players in
            // the game but not playing online get the assigned icon, and players playing online
            // get the invited icon.
            when (currentItem.status) {
                InviteablePlayerStatus.unknown,
                InviteablePlayerStatus.notInGame ->
                    holder.playerImage.setImageResource(R.drawable.online_no_player_assigned)

                InviteablePlayerStatus.inGameNotPlaying,
                InviteablePlayerStatus.inGamePlayingOffline,
                InviteablePlayerStatus.inGameMatching ->
                    holder.playerImage.setImageResource(R.drawable.online_human_player_assigned)

                InviteablePlayerStatus.inGamePlayingOnline ->
                    holder.playerImage.setImageResource(R.drawable.online_human_player_invited)

                else -> {}
            }
            holder.invited.isChecked = ownerFragmentInstance.isInvited(currentItem)
            // The click handler reads this text back to find the player, so row 3 stores "3".
            holder.itemIndex.text = position.toString()
        }
    }

    /**
     * The count comes from the fragment each time, so it follows the fragment's current list.
     */
    override fun getItemCount(): Int = ownerFragment.get()!!.getPlayers().size

    inner class ViewHolder(binding: FragmentOnlineMatchInvitesItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val itemIndex: TextView = binding.itemIndex
        val entry: ConstraintLayout = binding.entry
        val playerName: TextView = binding.playerName
        val playerImage: ImageView = binding.playerImage
        val invited: CheckBox = binding.invited

        /**
         * The init block runs once per holder, so the cutout margin is added once and not again
         * when the holder is rebound.
         */
        init {
            (this.playerImage.layoutParams as ConstraintLayout.LayoutParams).leftMargin +=
                CutoutDetectorView.leftCutoutMargin

            // Both listeners share one toggle, so tapping the checkbox and tapping the row do the
            // same thing.
            binding.invited.setOnClickListener {
                processSelection(this@OnlineMatchInvitesItemRecyclerViewAdapter, this)
            }
            binding.entry.setOnClickListener {
                processSelection(this@OnlineMatchInvitesItemRecyclerViewAdapter, this)
            }
        }

        private fun processSelection(
            ownerObject: OnlineMatchInvitesItemRecyclerViewAdapter,
            holder: ViewHolder
        ) {
            // Any failure, such as a collected fragment or an unparsable index, is swallowed, and
            // the click then has no effect.
            try {
                val ownerFragmentInstance = ownerObject.ownerFragment.get()!!
                val clickedPosition =
                    holder.itemIndex.text.toString().let { Integer.parseInt(it) }
                val clickedItem = ownerFragmentInstance.getPlayers()[clickedPosition]
                // Only an uninvite refreshes the invitees tab. An invite leaves that tab as it is.
                if (ownerFragmentInstance.isInvited(clickedItem)) {
                    ownerFragmentInstance.uninvitePlayer(clickedItem)
                    ownerFragmentInstance.refreshIfShowingInviteesTab()
                } else {
                    ownerFragmentInstance.invitePlayer(clickedItem)
                }
                // The checkbox is set from the fragment's state after the toggle, so it matches
                // the fragment's state rather than the tap.
                holder.invited.isChecked = ownerFragmentInstance.isInvited(clickedItem)
                ownerFragmentInstance.refreshGuiLabelsDependingOnAssignedInviteesCount()
            } catch (ex: Throwable) {
            }
        }
    }
}
