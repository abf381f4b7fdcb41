/*
 * Shows a non-cancellable dialog listing online matches, with a button to start a new game and a
 * button to close. The match list is stored as JSON in the fragment arguments and decoded lazily.
 * The first match sets the title and the game type that startNewGame posts. Leftward swipes remove
 * rows from the adapter's own copy of the list. Results leave through NotificationCenter posts
 * after dismissal; the companion method resumes a match without any dialog. Only the first
 * accepted button press ever runs.
 */
package com.telvezo.android.cards.gui.onlinegamestarter

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.cardsserverapi.dto.onlinematch2.OnlineMatch2Dto
import com.telvezo.android.cards.cardsserverapi.dto.onlinematch2.OnlineMatchStatus
import com.telvezo.android.cards.databinding.FragmentOnlineMatchesSelectorBinding
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.onmonlinematch2manager.ONMOnlineGameResumer
import com.telvezo.android.cards.utils.AlertWrapper
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.setDialogSize
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
import java.lang.ref.WeakReference

class OnlineMatchesSelectorFragment(matches: List<OnlineMatch2Dto> = emptyList()): DialogFragment() {
    // The matches travel in the arguments, which the framework hands back when it makes the dialog
    // again through the no-argument constructor (a rotation, a restored process).
    init { arguments = Bundle().apply { putString("matches", Gson().toJson(matches)) } }
    /**
     * Decoded on first access from the arguments set in init, so it survives recreation through
     * the no-argument constructor; requireArguments throws if the fragment has no arguments.
     */
    val matches: List<OnlineMatch2Dto> by lazy { Gson().fromJson(requireArguments().getString("matches"), Array<OnlineMatch2Dto>::class.java).toList() }

    private lateinit var _binding: FragmentOnlineMatchesSelectorBinding
    /**
     * Stays 0 until a button press is accepted and is never reset, so a nonzero value blocks every
     * later press.
     */
    private var mLastClickTime = 0L
    /**
     * Filled in onViewCreated; while it is null, startNewGame does nothing.
     */
    private var serverGameType:String? = null
    var dialogCloseListener: MyDialogCloseListener? = null

    /**
     * Returns true when the last accepted click was under threshold ms ago; otherwise it records
     * now and returns false. Example: an accepted click at 5000 ms followed by one at 5400 ms
     * gives 400 < 1000, so the second is skipped. Pending input events on the view are cancelled
     * first.
     */
    private fun doubleClickSkipped(threshold:Long = 1000): Boolean {

        view?.cancelPendingInputEvents()

        // Preventing multiple clicks, using threshold t = 1000 milliseconds
        if (SystemClock.elapsedRealtime() - mLastClickTime < threshold){return true}
        mLastClickTime = SystemClock.elapsedRealtime()
        return false
    }

    private val oneButtonWasAlreadyPressedNoMoreClicksPermitted: Boolean get() {
        return mLastClickTime != 0L
    }

    /**
     * The permanent block is checked before doubleClickSkipped because that call is what sets
     * mLastClickTime. After the first press gets through, every later press stops at the first
     * check.
     */
    private fun executeIfPossible(execute:() -> Unit){
        if (oneButtonWasAlreadyPressedNoMoreClicksPermitted) { return }
        if (doubleClickSkipped()) { return }
        ErrorAlert.hide()
        execute()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialogCloseListener?.handleDialogClose(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setDialogSize()
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        // first() throws on an empty list, so the dialog must be given at least one match.
        val firstMatch = matches.first()
        this.serverGameType = firstMatch.gameType

        // title
        if (firstMatch.gameType == CGameType.single.gameType) {
            this._binding.title.setText(R.string.startMultiPlayerSingleGameTitle.localized())
        } else {
            this._binding.title.setText(R.string.startMultiPlayerScoreGameTitle.localized())
        }

        // recycler view
        val fragment = WeakReference(this)
        with(this._binding.matchesList){
            layoutManager = LinearLayoutManager(context)
            // The adapter works on a mutable copy, so swipe removals never change matches.
            adapter = OnlineMatchesSelectorItemRecyclerViewAdapter(matches.toMutableList(),fragment)
        }

        setUpItemTouchHelper()
    }

    private fun setUpItemTouchHelper() {
        // Drag flags of 0 disable dragging; only a leftward swipe is handled.
        val callback = object : ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.LEFT){
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDirection: Int) {
                val adapterPosition = viewHolder.absoluteAdapterPosition
                val adapterInstance = this@OnlineMatchesSelectorFragment._binding.matchesList.adapter as OnlineMatchesSelectorItemRecyclerViewAdapter
                adapterInstance.remove(adapterPosition)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Returning false refuses any reordering.
                return false
            }
        }
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(this._binding.matchesList)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is created here, before onViewCreated reads it; reading the lateinit field
        // earlier would throw.
        this._binding = FragmentOnlineMatchesSelectorBinding.inflate(inflater,container,false)
        this.configureButtonsClickListeners()
        return this._binding.root
    }

    fun configureButtonsClickListeners() {
        this._binding.cancelBtn.setOnClickListener {this.executeIfPossible { this.cancel() }}
        this._binding.newGameBtn.setOnClickListener {this.executeIfPossible {this.startNewGame()}}
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Back presses and taps outside do not close the dialog, so only the buttons or a
        // successful resume dismiss it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; the !! operators require the dialog and its window to exist.
        FragmentUtils.hideSystemUI(this.dialog!!.window!!)
    }

    internal fun startNewGame(){
        this.serverGameType?.let { serverGameType ->
            this.dismissAllowingStateLoss()
            NotificationCenter.post(NotificationType.ONMDOnlineMatchStartNewGame, mapOf("serverGameType" to serverGameType))
        }
    }

    /**
     * Destroys the card renderer before asking the server to resume. On success the dialog closes
     * and isMatching is posted as "true" or "false" from the match status. On failure an alert
     * appears and the dialog stays open.
     */
    fun tryToResumeOnlineGame(onlineMatch2Dto:OnlineMatch2Dto){
        GameCardsRenderer.destroy()
        ONMOnlineGameResumer.resumeOnlineGameMatch(
            onlineMatch2Dto.remoteMatchID,
            {
                this.dismissAllowingStateLoss()
                NotificationCenter.post(
                    NotificationType.ONMDOnlineMatchResumeExistingGame, mapOf(
                    "remoteMatchID" to onlineMatch2Dto.remoteMatchID,
                    "isMatching" to (onlineMatch2Dto.status == OnlineMatchStatus.matching.status).toString()))},
            {
                AlertWrapper.showAlert(
                    R.string.onlineGameServerFailureTitle.localized(),
                    R.string.onlineGameServerFailureMessage.localized(),
                    null,null,null,null,null,null,
                    R.string.onlineGameServerFailureCancel.localized())
            }
        )
    }

    internal fun cancel(){
        this.dismissAllowingStateLoss()
    }

    companion object {
        /**
         * Has no dialog to dismiss. isMatching comes from the current game: if the game or its
         * infos is null, the safe calls give null and toString posts "null".
         */
        fun tryToResumeOnlineGame(remoteMatchID:String, gameType: CGameType){
            GameCardsRenderer.destroy()
            ONMOnlineGameResumer.resumeOnlineGameMatch(
                remoteMatchID,
                {
                    NotificationCenter.post(
                        NotificationType.ONMDOnlineMatchResumeExistingGame,
                        mapOf("remoteMatchID" to remoteMatchID,
                        "isMatching" to (GameManager.eventualGame?.infos?.isOnlineGameInMatchingStatus()).toString()))},
                {
                    AlertWrapper.showAlert(
                        R.string.onlineGameServerFailureTitle.localized(),
                        R.string.onlineGameServerFailureMessage.localized(),
                        null,null,null,null,null,null,
                        R.string.onlineGameServerFailureCancel.localized())
                }
            )
        }
    }
}
