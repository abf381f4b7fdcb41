/*
 * Builds the leaderboard screen. onCreateView inflates the layout, sets the overridable title,
 * wires the back button and calls the overridable load with the list, so subclasses change only
 * what they fetch. Being a dialog decides whether back dismisses or pops the navigation back
 * stack, whether the window is sized, and whether closing reports to the listener.
 */
package com.telvezo.android.cards.gui.leaderboards

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvezo.android.cards.R
import com.telvezo.android.cards.databinding.FragmentLeaderboardsItemListBinding
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.startupmanager.modules.ModCardsServer
import com.telvezo.android.cards.startupmanager.modules.ModLoginPlayerOnTelvezoServer
import com.telvezo.android.cards.utils.setDialogSize

/**
 * The leaderboards: the players and scores the cards server holds. Shown as a dialog
 * (DialogManager) or as a navigation destination; "dialog != null" tells the two apart.
 */
open class LeaderboardsItemFragment : DialogFragment() {
    private var dialogCloseListener: MyDialogCloseListener? = null

    fun setDialogCloseListener(listener: MyDialogCloseListener) {
        dialogCloseListener = listener
    }

    /**
     * A string resource id given to the toolbar, which GeoLeaderboardsFragment overrides.
     */
    protected open val title: Int = R.string.screens_leaderboards

    /** Loads the leaderboard into the list. */
    protected open fun load(list: RecyclerView) {
        loadLeaderboardInto(list) { ModCardsServer.leaderboardsService.loadLeaderboard(playerID = ModLoginPlayerOnTelvezoServer.getPlayerID()) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentLeaderboardsItemListBinding.inflate(inflater, container, false)
        binding.toolbar.setTitle(title)
        binding.toolbar.setNavigationOnClickListener {
            if (dialog != null) dismissAllowingStateLoss() else Navigation.findNavController(binding.root).popBackStack()
        }
        binding.list.layoutManager = LinearLayoutManager(context)
        // The request starts as soon as the view is built. The adapter is set only later, when the
        // response arrives, so the list stays empty until then.
        load(binding.list)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (dialog != null) setDialogSize(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialogCloseListener?.handleDialogClose(dialog)
    }
}
