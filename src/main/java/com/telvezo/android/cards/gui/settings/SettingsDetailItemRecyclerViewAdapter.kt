package com.telvezo.android.cards.gui.settings

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.telvezo.android.cards.startupmanager.modules.settings.model.SettingsModelSection

/** One row per setting of [model], with the control that changes it. */
class SettingsDetailItemRecyclerViewAdapter(
    private val model: SettingsModelSection,
    private val context: Context,
    private val activity: FragmentActivity,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = TODO("screens")

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int): Unit = TODO("screens")

    override fun getItemCount(): Int = TODO("screens")
}
