/*
 * Shows a dialog for picking players to invite to an online match, with four tabs (online, all,
 * recent opponents, invited) whose player lists, current page and search text are kept in maps
 * keyed by tab index. Pages are fetched in IO coroutines, then appended on the main looper after
 * deduplication by playerId; a counter drops responses that a newer load or tab switch has made
 * stale. The invited list is seeded from OnlineMatchStarterModel when the fragment is constructed,
 * and it is written back there when Done is pressed. The list adapter reads and changes this state
 * through a weak reference to the fragment.
 */
package com.telvezo.android.cards.gui.onlinegamestarter

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.button.MaterialButton
import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.cardsserverapi.dto.inviteableplayers.InviteablePlayerDto
import com.telvezo.android.cards.databinding.FragmentOnlineMatchInvitesBinding
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.cutoutdetector.CutoutDetectorView
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.setDialogSize
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OnlineMatchInvitesFragment: DialogFragment() {
    /**
     * Each constant's value is both the tab index used as a key in the per-tab maps and the value
     * that buttonsIndexes gives for that tab's button.
     */
    enum class Scope(val scope: Int) {
        online(0),
        all(1),
        recents(2),
        invited(3);
        companion object {
            /**
             * Throws NoSuchElementException for any value outside 0..3, including the initial -1
             * of scopeSelectedSegmentIndex.
             */
            fun fromInt(v:Int): Scope {
                return Scope.values().first { it.scope == v }
            }
        }
    }
    private var _binding: FragmentOnlineMatchInvitesBinding? = null
    /**
     * Valid only from onCreateView onward; reading it while _binding is null throws.
     */
    private val binding get() = _binding!!

    /**
     * Runs the action unconditionally, first hiding any ErrorAlert currently on screen.
     */
    private fun executeIfPossible(execute: () -> Unit) {
        ErrorAlert.hide()
        execute()
    }

    private fun refreshInviteesList() {
        binding.inviteesList.adapter?.notifyDataSetChanged()
    }

    var dialogCloseListener: MyDialogCloseListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentOnlineMatchInvitesBinding.inflate(inflater, container, false)
        configureButtonsClickListeners()
        return binding.root
    }

    fun configureButtonsClickListeners() {
        binding.doneBtn.setOnClickListener {
            executeIfPossible {
                // The invited entry cannot be null here because the init block always assigns it.
                // The model is updated before dismissal so that listeners of the notification see
                // the final selection.
                OnlineMatchStarterModel.updateModelWithWillBeSoonInvitedPlayers(playersByScope[Scope.invited.scope]!!)
                this.dismissAllowingStateLoss()
                NotificationCenter.post(NotificationType.ONMDOnlineMatchInviteesDialogClosed)
            }
        }
        binding.clearPlayersBtn.setOnClickListener {
            executeIfPossible {
                this.resetAssignedPlayers()
            }
        }
        binding.onlineNowBtn.setOnClickListener {
            executeIfPossible {
                this.scopeChanged(R.id.onlineNowBtn)
            }
        }
        binding.allBtn.setOnClickListener {
            executeIfPossible {
                this.scopeChanged(R.id.allBtn)
            }
        }
        binding.recentlyPlayedBtn.setOnClickListener {
            executeIfPossible {
                this.scopeChanged(R.id.recentlyPlayedBtn)
            }
        }
        binding.invitedBtn.setOnClickListener {
            executeIfPossible {
                this.scopeChanged(R.id.invitedBtn)
            }
        }

        // A search saves the text for the current tab only, then restarts that tab from an empty
        // list at page 1.
        binding.searchText.setOnEditorActionListener{ v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                this.saveSearchText(binding.searchText.text.toString())
                // Replaying the action as DONE reaches the else branch, so the editor's default
                // handling takes over.
                binding.searchText.onEditorAction(EditorInfo.IME_ACTION_DONE)
                this.removeAllPlayersAndSetCurrPageToOne()
                this.loadCurrPage()
                true
            } else {
                false
            }
        }
    }

    private fun configureToggleButtons() {
        fun configureToggleButton(button: MaterialButton) {
            // The tint is attached to the checked state so the selected tab's button stands out.
            val states = arrayOf(intArrayOf(android.R.attr.state_checked))
            val colors = intArrayOf(Color.LTGRAY)
            button.backgroundTintList = ColorStateList(states, colors)
        }
        configureToggleButton(binding.onlineNowBtn)
        configureToggleButton(binding.allBtn)
        configureToggleButton(binding.recentlyPlayedBtn)
        configureToggleButton(binding.invitedBtn)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setDialogSize()
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        (binding.filters.layoutParams as ConstraintLayout.LayoutParams).leftMargin += CutoutDetectorView.leftCutoutMargin
        (binding.searchText.layoutParams as ConstraintLayout.LayoutParams).leftMargin += CutoutDetectorView.leftCutoutMargin

        configureToggleButtons()
        binding.filters.check(R.id.onlineNowBtn)
        // The button was just checked, so this lookup always yields 0 (online) and the !! cannot
        // fail.
        scopeSelectedSegmentIndex = buttonsIndexes[binding.filters.checkedButtonId]!!
        refreshGuiLabelsDependingOnAssignedInviteesCount()

        val dialogRef = WeakReference(this)
        val recyclerView = binding.inviteesList
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // The adapter holds the fragment only weakly, so the adapter alone does not keep the
        // dialog alive.
        recyclerView.adapter = OnlineMatchInvitesItemRecyclerViewAdapter(dialogRef)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        FragmentUtils.hideSystemUI(this.dialog!!.window!!)
        // Reloads page 1 of the current tab on every resume; already listed players are skipped by
        // playerId, so rows are not duplicated. The flag enables the switch to the All tab when
        // nobody is online.
        this.loadFirstPage(atViewDidLoad = true)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Called after the base class has handled the dismissal, so the listener sees a dialog
        // that is already closed.
        dialogCloseListener?.handleDialogClose(dialog)
    }

    fun refreshIfShowingInviteesTab() {
        // Other tabs are redrawn by their own loads, so only the invited tab needs an explicit
        // redraw here.
        if (this.currScope == Scope.invited) {
            this.refreshInviteesList()
        }
    }

    fun refreshGuiLabelsDependingOnAssignedInviteesCount() {
        // For example, with 2 invited and a maximum of 3, the label ends in "(2/3)" and Done shows
        // the play text; with 0 invited it shows the close text.
        binding.invitedBtn.text = localized(R.string.invited1) + "(${this.getInvitedPlayers().size}/${this.maxInviteesAdmittedCount})"
        if (this.getInvitedPlayers().size > 0) {
            binding.doneBtn.text = localized(R.string.onlineGameInvitePlay)
        } else {
            binding.doneBtn.text = localized(R.string.closeButton)
        }
    }

    private fun showSearchBarIfNecessary() {
        // INVISIBLE keeps the field's space in the layout, so the list does not jump when
        // switching to the invited tab.
        binding.searchText.visibility = if ((this.currScope == Scope.all) || (this.currScope == Scope.recents) || (this.currScope == Scope.online)) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Generation counter for loads. Every load and every refreshCurrPage increments it, and a
     * response is kept only if the counter still holds the value captured when that load started.
     */
    var searchUniqueIdentifier = 0
    private fun loadFirstPage(atViewDidLoad: Boolean = false) {
        this.setCurrPageToOne()
        this.loadCurrPage(atViewDidLoad)
    }
    /**
     * Results are appended to the current tab's list, not swapped in, so earlier pages stay
     * visible.
     */
    private fun loadNextPage() {
        this.increaseCurrPage()
        this.loadCurrPage()
    }
    fun refreshCurrPage() {
        // Incrementing the counter discards responses still in flight for the tab that was showing
        // before.
        this.searchUniqueIdentifier += 1
        this.refreshInviteesList()
    }
    fun loadCurrPage(atViewDidLoad: Boolean = false) {
        // Each load bumps this id and its completion captures the value. If another load or a
        // scope switch bumps it before the response is appended on the main looper, that response
        // is dropped instead of being appended to whatever list is now selected. A failed load
        // says so in a short toast.
        this.searchUniqueIdentifier += 1
        val localSearchUniqueIdentifier = this.searchUniqueIdentifier
        // Posted to the main looper because completions may run off it; when the fragment is
        // detached, context is null and no toast appears.
        val failed = { Handler(Looper.getMainLooper()).post { context?.let { Toast.makeText(it, localized(R.string.onlineGameServerFailureMessage), Toast.LENGTH_SHORT).show() } } }
        when (this.currScope) {
            // No server call for this tab. Appending an empty list adds nothing and skips the
            // refresh, so the tab shows only the players already assigned.
            Scope.invited -> { Handler(Looper.getMainLooper()).post { this.appendMissingPlayersAndRefresh(emptyList()) } }
            Scope.online -> {
                this.inviteablePlayers(
                    inviterPlayerID = ModGooglePlayGames.playerID,
                    playersRecentlyInGameOnly = true,
                    pageNumber = this.getCurrPage(),
                    searchAliasFor = this.getSavedSearchText(),
                    completion = {
                        if (atViewDidLoad && this.currScope == Scope.online && it.size == 0) {
                            // This fallback only applies to the load started from onResume. It
                            // bypasses the counter check and hands control to scopeChanged, which
                            // starts its own load for the All tab.
                            Handler(Looper.getMainLooper()).post { // e' preferibile mandare il refresh sull'altro segment sulla prossima iterazione.
                                this.binding.filters.check(R.id.allBtn)
                                this.scopeChanged(R.id.allBtn)
                            }
                        } else {
                            // Checked twice: here, before posting, and again on the main thread,
                            // because a tab switch can increment the counter in between. Example:
                            // a load captures 5, the user switches tabs (counter becomes 6), and
                            // the response with 5 is dropped.
                            if ((localSearchUniqueIdentifier > 0) && (localSearchUniqueIdentifier != this.searchUniqueIdentifier)) {
                                // do nothing
                            } else {
                                Handler(Looper.getMainLooper()).post { if (localSearchUniqueIdentifier == this.searchUniqueIdentifier) this.appendMissingPlayersAndRefresh(it) }
                            }
                        }
                    },
                    failedCompletion = { failed() }
                )
            }
            Scope.all -> {
                this.inviteablePlayers(
                    inviterPlayerID = ModGooglePlayGames.playerID,
                    playersRecentlyInGameOnly = false,
                    pageNumber = this.getCurrPage(),
                    searchAliasFor = this.getSavedSearchText(),
                    completion = {
                        if ((localSearchUniqueIdentifier > 0) && (localSearchUniqueIdentifier != this.searchUniqueIdentifier)) {
                            // do nothing
                        } else {
                            Handler(Looper.getMainLooper()).post { if (localSearchUniqueIdentifier == this.searchUniqueIdentifier) this.appendMissingPlayersAndRefresh(it) }
                        }
                    },
                    failedCompletion = { failed() }
                )
            }
            Scope.recents -> {
                this.recentOpponents(
                    inviterPlayerID = ModGooglePlayGames.playerID,
                    pageNumber = this.getCurrPage(),
                    searchAliasFor = this.getSavedSearchText(),
                    completion = {
                        if ((localSearchUniqueIdentifier > 0) && (localSearchUniqueIdentifier != this.searchUniqueIdentifier)) {
                            // do nothing
                        } else {
                            Handler(Looper.getMainLooper()).post { if (localSearchUniqueIdentifier == this.searchUniqueIdentifier) this.appendMissingPlayersAndRefresh(it) }
                        }
                    },
                    failedCompletion = { failed() }
                )
            }
        }
    }


    // zona invitees
    fun isInvited(player: InviteablePlayerDto): Boolean {
        // Matches by playerId, so a different object for the same player still counts as invited.
        return this.getInvitedPlayers().filter { it.playerId == player.playerId }.count() > 0
    }
    /**
     * Default value only; the init block replaces it with the seat count derived from the model.
     */
    private var maxInviteesAdmittedCount: Int = 3
    fun assignInvitedPlayers(players: List<InviteablePlayerDto>, maxInviteesAdmittedCount: Int) {
        // Stores a copy, so later changes by the caller do not reach this list.
        this.playersByScope[Scope.invited.scope] = players.toMutableList()
        this.maxInviteesAdmittedCount = maxInviteesAdmittedCount
    }
    private fun getInvitedPlayers(): List<InviteablePlayerDto> {
        // When no entry exists, stores an empty list and calls itself again; the second call finds
        // the entry.
        return this.playersByScope[Scope.invited.scope] ?: run { this.playersByScope[Scope.invited.scope] = mutableListOf<InviteablePlayerDto>(); return this.getInvitedPlayers() }
    }
    fun invitePlayer(player: InviteablePlayerDto) {
        this.isInvited(player)
        // Players are added only while under the cap; with 3 of 3 invited the call does nothing.
        if (this.getInvitedPlayers().size < this.maxInviteesAdmittedCount) {
            // A new list replaces the old one, so a list already returned by getInvitedPlayers
            // keeps its old contents.
            this.playersByScope[Scope.invited.scope] = this.getInvitedPlayers().toMutableList().also { it.add(player) }
        }
    }
    fun uninvitePlayer(player: InviteablePlayerDto) {
        this.isInvited(player)
        // Removes every entry with the same playerId.
        this.playersByScope[Scope.invited.scope] = this.getInvitedPlayers().filter { it.playerId != player.playerId }.toMutableList()
    }

    // zona dati
    private val playersByScope = mutableMapOf<Int, List<InviteablePlayerDto>>()
    fun getPlayers(): List<InviteablePlayerDto> {
        // Returns the selected tab's list, creating an empty one on first use.
        return this.playersByScope[scopeSelectedSegmentIndex] ?: run { this.playersByScope[scopeSelectedSegmentIndex] = mutableListOf<InviteablePlayerDto>(); return this.getPlayers()}
    }
    private val currPageByScope = mutableMapOf<Int, Int?>()
    private fun getCurrPage(): Int {
        // Pages start at 1; a tab seen for the first time is recorded at page 1.
        return this.currPageByScope[scopeSelectedSegmentIndex] ?: run { this.currPageByScope[scopeSelectedSegmentIndex] = 1; return 1 }
    }
    private fun setCurrPageToOne() {
        this.currPageByScope[scopeSelectedSegmentIndex] = 1
    }
    private fun increaseCurrPage() {
        // For example, page 1 becomes 2 for the selected tab only.
        this.currPageByScope[scopeSelectedSegmentIndex] = this.getCurrPage()+1
    }
    private val searchStringByScope = mutableMapOf<Int, String>()
    private fun getSavedSearchText(): String {
        // A tab with no saved search reads and stores an empty string.
        return this.searchStringByScope[scopeSelectedSegmentIndex] ?: run { this.searchStringByScope[scopeSelectedSegmentIndex] = ""; return "" }
    }
    private fun saveSearchText(searchText: String) {
        this.searchStringByScope[scopeSelectedSegmentIndex] = searchText
    }

    private fun removeAllPlayersAndSetCurrPageToOne() {
        this.playersByScope[scopeSelectedSegmentIndex] = mutableListOf<InviteablePlayerDto>()
        this.setCurrPageToOne()
        // Redrawn at once so the old rows disappear before the new page arrives.
        this.refreshInviteesList()
    }

    private fun appendMissingPlayersAndRefresh(playersToBeAdded: List<InviteablePlayerDto>) {
        val currPlayers = this.getPlayers().toMutableList()
        // Example: the list holds [A, B] and the page brings [B, C]; only C is missing, so the
        // list becomes [A, B, C] and is redrawn. A page made only of known players causes no
        // redraw.
        val missingPlayers = playersToBeAdded.filter { candidate -> currPlayers.firstOrNull { it.playerId == candidate.playerId } == null }
        currPlayers += missingPlayers
        this.playersByScope[scopeSelectedSegmentIndex] = currPlayers
        if (missingPlayers.count() > 0) {
            this.refreshInviteesList()
        }
    }

    // invitees already chosen in the match starter model; the current player takes one of the seats
    init {
        // Must stay below the declarations of playersByScope and maxInviteesAdmittedCount: Kotlin
        // runs initializers in order, so a later initializer would overwrite what this block sets.
        // A model of size 4 gives a maximum of 3; with no model the maximum is 1.
        assignInvitedPlayers(OnlineMatchStarterModel.inviteablePlayersFromModel(), (OnlineMatchStarterModel.model?.size ?: 2) - 1)
    }

    /**
     * Stays -1 until onViewCreated selects the online tab; reading currScope before that throws.
     */
    private var scopeSelectedSegmentIndex: Int = -1
    internal val currScope: Scope
        get() {
            return Scope.fromInt(this.scopeSelectedSegmentIndex)
        }

    /**
     * Every button passed to scopeChanged must have an entry here, or its !! lookup throws.
     */
    val buttonsIndexes: Map<Int, Int> = mapOf(R.id.onlineNowBtn to 0, R.id.allBtn to 1, R.id.recentlyPlayedBtn to 2, R.id.invitedBtn to 3)

    private fun inviteablePlayers(inviterPlayerID: String, playersRecentlyInGameOnly: Boolean, pageNumber: Int, searchAliasFor: String?, completion: (players: List<InviteablePlayerDto>) -> (Unit), failedCompletion: () -> (Unit)) {
        fun inviteablePlayersExceptionHandler() = CoroutineExceptionHandler { _, _ ->
            failedCompletion()
        }
        // The coroutine runs in a new scope that is not tied to the fragment's lifecycle, so the
        // completion can run after the dialog has closed. Uncaught exceptions are sent to
        // failedCompletion.
        CoroutineScope(Dispatchers.IO + inviteablePlayersExceptionHandler()).launch {
            inviteablePlayersLoad(searchAliasFor, inviterPlayerID, playersRecentlyInGameOnly, pageNumber, completion, failedCompletion)
        }
    }
    private fun recentOpponents(inviterPlayerID: String, pageNumber: Int, searchAliasFor: String?, completion: (players: List<InviteablePlayerDto>) -> (Unit), failedCompletion: () -> (Unit)) {
        fun recentOpponentsExceptionHandler() = CoroutineExceptionHandler { _, _ ->
            failedCompletion()
        }
        // Same pattern as inviteablePlayers, applied to the recent opponents request.
        CoroutineScope(Dispatchers.IO + recentOpponentsExceptionHandler()).launch {
            recentOpponentsLoad(searchAliasFor, inviterPlayerID, pageNumber, completion, failedCompletion)
        }
    }
    internal fun resetAssignedPlayers() {
        // Safe to iterate because each uninvitePlayer call replaces the map entry rather than
        // changing the list being iterated.
        this.getInvitedPlayers().forEach { this.uninvitePlayer(it) }
        this.refreshGuiLabelsDependingOnAssignedInviteesCount()
        this.refreshInviteesList()
    }
    internal fun scopeChanged(pressedButtonID: Int) {
        // The index must be set first, because the search text, the player list and the page are
        // all read by tab index.
        scopeSelectedSegmentIndex = buttonsIndexes[pressedButtonID]!!
        binding.searchText.setText(this.getSavedSearchText())
        this.refreshCurrPage()
        // A tab that already has rows keeps its cached list and page; only an empty tab is loaded
        // from page 1.
        if (this.getPlayers().isEmpty()) {
            this.loadFirstPage()
        }
        this.showSearchBarIfNecessary()
    }
}
