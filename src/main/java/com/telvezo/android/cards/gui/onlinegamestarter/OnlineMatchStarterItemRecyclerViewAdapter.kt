/*
 * Shows each seat of OnlineMatchStarterModel.model as one plain padded TextView, with no layout
 * file. Both the count and each bind read the shared model directly, so a change to the seats
 * appears only after the list is told to rebind.
 */
package com.telvezo.android.cards.gui.onlinegamestarter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvezo.android.cards.R
import com.telvezo.android.cards.utils.localized

/** The seats of [OnlineMatchStarterModel]: name or alias, and searching, matched, refused or automa state. */
class OnlineMatchStarterItemRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(16, 16, 16, 16) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val seat = OnlineMatchStarterModel.model!![position]
        (holder.itemView as TextView).text = when {
            seat.refusedInvite -> localized(R.string.onlineSeatDeclined, seat.playerNameIfMatchedOrInvited)
            seat.invited && !seat.acceptedInvite -> localized(R.string.invited1) + seat.playerNameIfMatchedOrInvited
            seat.matched -> seat.playerNameIfMatchedOrInvited
            seat.matching -> localized(R.string.onlineSeatSearching)
            else -> ""
        }
    }

    /**
     * A model still null reports zero rows.
     */
    override fun getItemCount(): Int = OnlineMatchStarterModel.model?.size ?: 0
}
