package com.telvezo.android.cards.gui.onlinegamestarter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The seats of [OnlineMatchStarterModel]: name or alias, and searching, matched, refused or automa state. */
class OnlineMatchStarterItemRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = TODO("online")

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int): Unit = TODO("online")

    override fun getItemCount(): Int = OnlineMatchStarterModel.model?.size ?: 0
}
