/*
 * Runs the dialog where the local player sets up an online match (player count, whether automas
 * may fill empty seats) and then waits while players are matched, or joins a match from a received
 * invitation. A press on play calls GameManager.startGameOnline and starts observing the game;
 * each game change runs synchronizeEventualGameModelWithLocalModel, which copies remote players
 * into OnlineMatchStarterModel slots shown by the grid list. A fixed-rate Timer calls
 * manageEventualOccurredTimeout while matching, to refresh the server start time, give up on
 * unanswered invitations or fill empty seats with automas. When the game reaches the buildingModel
 * substatus the dialog dismisses itself and posts the ready notification with the remoteMatchID. A
 * companion weak reference, set while the fragment is resumed, lets the broadcast receiver reach
 * it; onStop tears down observing, the timer and the receiver, and onStart restores them if
 * matching was under way.
 */
package com.telvezo.android.cards.gui.onlinegamestarter

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.button.MaterialButton
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.databinding.ErrorMessageBinding
import com.telvezo.android.cards.databinding.FragmentOnlineMatchStarterBinding
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameObserver
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer
import com.telvezo.android.cards.gameengine.gamemodel.startObservingEventualGameChanges
import com.telvezo.android.cards.gameengine.gamemodel.stopObservingEventualGameChanges
import com.telvezo.android.cards.gui.DialogManager
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.onmonlinematch2manager.ReceivedOnlineGameInvitationParams
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.startupmanager.modules.settings.model.onlinePlayersCount
import com.telvezo.android.cards.startupmanager.modules.settings.model.onmd_android_onlinegame_invites_enabled
import com.telvezo.android.cards.startupmanager.modules.settings.model.onmd_onlinegame_matching_players_timeout
import com.telvezo.android.cards.startupmanager.modules.settings.model.forceContinuosPlayAgainAndPlayNextGame
import com.telvezo.android.cards.startupmanager.modules.settings.model.waitForARealPlayerInsteadOfAssigningAnAutomaWhenNoneIsAvailableForOnlineGame
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager
import com.telvezo.android.cards.utils.AlertWrapper
import com.telvezo.android.cards.utils.CurrGame
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.setDialogSize
import com.telvezo.android.cards.utils.ologOnlineGame
import com.telvezo.android.cards.utils.onmFatalError
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class OnlineMatchStarterFragment : DialogFragment(), CGameObserver, MyDialogCloseListener {
    /**
     * Called from onDismiss with the dismissed dialog.
     */
    var dialogCloseListener: MyDialogCloseListener? = null

    /**
     * Assigned in onCreateView; the binding getter throws while it is still null, so view work
     * must wait until the view exists.
     */
    private var _binding: FragmentOnlineMatchStarterBinding? = null

    // This property is only valid after onCreateView.
    private val binding get() = _binding!!

    /**
     * Non-null only between registerObservers and unregisterObservers; the null check there means
     * onViewCreated and onStart together register a single receiver.
     */
    private var observer: NotificationsObserver? = null
    /**
     * Set through assignOpeningParameters; picks the title and is passed to
     * GameManager.startGameOnline.
     */
    private var gameType: CGameType = CGameType.unknown
    /**
     * When true the controls start locked (Matching) and the title becomes the accept-invitation
     * one.
     */
    private var acceptingInvitation: Boolean = false
    /**
     * Non-null when joining a received invitation; supplies the remoteMatchID to accept and the
     * player count for the model.
     */
    private var invitationParams: ReceivedOnlineGameInvitationParams? = null
    /**
     * Non-null exactly while a timeout checker is scheduled; onStop reads this to decide whether
     * matching must resume in onStart.
     */
    private var matchingTimeoutCheckerTimer: Timer? = null
    /**
     * With invitationParams, makes useCurrentMatchFromOnlineMatchManager true; the player count
     * then comes from GameManager.eventualGame.
     */
    private var reopeningExistingOnlineGame: Boolean = false
    private var acceptInviteSentToServer: Boolean = false
    /**
     * Set by internalCancel; internalCancelShowingMatchingFailedAlert reads it to choose which
     * interrupted message to show.
     */
    private var cancelled: Boolean = false
    /**
     * Written in onStop, consumed and cleared in onStart.
     */
    private var stoppedWhileMatching: Boolean = false

    /**
     * Both accessors return null before onCreateView has inflated the layout.
     */
    fun getErrorMessageBinding(): ErrorMessageBinding? {
        return _binding?.errorMessage;
    }
    /**
     * The getter is renamed on the JVM because its default name would clash with
     * getErrorMessageBinding above.
     */
    @get:JvmName("errorMessageBindingRef")
    val errorMessageBinding: ErrorMessageBinding? get() = _binding?.errorMessage

    /**
     * Must run before the view is created, since onCreateView, onViewCreated and onStart read
     * these fields; omitting invitationParams means a new match is started rather than an
     * invitation joined.
     */
    fun assignOpeningParameters(gameType: CGameType, acceptingInvitation: Boolean, invitationParams: ReceivedOnlineGameInvitationParams? = null) {
        this.gameType = gameType
        this.acceptingInvitation = acceptingInvitation
        this.invitationParams = invitationParams
    }

    /**
     * Zero means no guarded button press has been accepted yet; after one is accepted it stays
     * non-zero until reset, which also blocks every later guarded press.
     */
    private var mLastClickTime: Long = 0

    /**
     * doubleClickSkipped checks if a double click occurred in less than a threshold (default 1 second)
     * @return returns true if the click must be skipped
     */
    private fun doubleClickSkipped(threshold: Long = 1_000): Boolean {
        // Drops taps already queued on the view so a burst of taps does not reach the next
        // handler.
        view?.cancelPendingInputEvents()

        // Preventing multiple clicks, using threshold of 1 second
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < threshold) {
            return true
        }
        // The time is recorded only for a click that passes, so the threshold counts from the last
        // accepted click.
        mLastClickTime = SystemClock.elapsedRealtime()
        return false
    }

    /**
     * After an accepted press mLastClickTime holds elapsedRealtime(), so this returns true; only
     * internalCancel with dismiss false or the invitees-dialog-closed notification set it back to
     * 0.
     */
    private fun getOneButtonWasAlreadyPressedNoMoreClicksPermitted() = mLastClickTime != 0L
    private fun resetOneButtonWasAlreadyPressedNoMoreClicksPermitted() {
        mLastClickTime = 0L
    }

    /**
     * doubleClickSkipped runs only when no press has been recorded, and it is what records one; so
     * the first tap runs execute and every later guarded tap is ignored until the reset.
     */
    private fun executeIfPossible(execute: () -> Unit) {
        if (getOneButtonWasAlreadyPressedNoMoreClicksPermitted() || doubleClickSkipped()) {
            return
        }
        ErrorAlert.hide()
        execute()
    }

    /**
     * True when joining an existing match instead of creating one: the setup controls are hidden,
     * the notification suggestion is suppressed and the model takes its count from the invitation
     * or the game.
     */
    private val useCurrentMatchFromOnlineMatchManager: Boolean
        get() = (invitationParams != null) || reopeningExistingOnlineGame

    enum class GuiStatus {
        NotMatching,
        Matching,
    }

    /**
     * The listener is told after the base class has finished dismissing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        if (dialogCloseListener != null) {
            dialogCloseListener?.handleDialogClose(dialog)
        }
    }

    /**
     * Any assignment needs the binding, so it can only happen once onCreateView has inflated the
     * view; the cancel button is handled separately by callers.
     */
    private var currStatus = GuiStatus.NotMatching
        set(value) {
            field = value
            when (value) {
                GuiStatus.NotMatching -> {
                    binding.playBtn.setEnabled(true)
                    binding.inviteBtn.setEnabled(true)
                    binding.shareWithYourFriends.setEnabled(true)
                    binding.playersCounts.setEnabled(true)
                    binding.two.setEnabled(true)
                    binding.three.setEnabled(true)
                    binding.four.setEnabled(true)
                    binding.automasEnabledBtn.setEnabled(true)
                }

                GuiStatus.Matching -> {
                    binding.playBtn.setEnabled(false)
                    binding.inviteBtn.setEnabled(false)
                    binding.two.setEnabled(false)
                    binding.three.setEnabled(false)
                    binding.four.setEnabled(false)
                    binding.shareWithYourFriends.setEnabled(false)
                    binding.playersCounts.setEnabled(false)
                    binding.automasEnabledBtn.setEnabled(false)
                }
            }
        }

    /**
     * The weak reference is stored here as well as in onResume so the broadcast receiver can reach
     * the fragment; currStatus is set only after inflation because its setter uses the binding.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOnlineMatchStarterBinding.inflate(inflater, container, false)

        weakOnlineMatchStarterFragment = WeakReference<OnlineMatchStarterFragment>(this)

        if (acceptingInvitation) {
            currStatus = GuiStatus.Matching
        }
        configureButtonsClickListeners()

        binding.shareWithYourFriends.visibility = View.GONE

        return binding.root
    }

    /**
     * Only play, invite and share go through executeIfPossible; cancel, player-count and automa
     * clicks run straight away. Called from onCreateView and again from onViewCreated;
     * setOnClickListener replaces the earlier listener.
     */
    fun configureButtonsClickListeners() {
        binding.cancelBtn.setOnClickListener {
            cancel()
        }
        binding.two.setOnClickListener {
            playersCountChanged()
        }
        binding.three.setOnClickListener {
            playersCountChanged()
        }
        binding.four.setOnClickListener {
            playersCountChanged()
        }
        binding.automasEnabledBtn.setOnClickListener {
            automasEnabledChanged()
        }
        binding.playBtn.setOnClickListener {
            executeIfPossible {
                playNowButtonPressed()
            }
        }
        binding.inviteBtn.setOnClickListener {
            executeIfPossible {
                inviteButtonPressed()
            }
        }
        binding.shareWithYourFriends.setOnClickListener {
            executeIfPossible {
                involveFriendsButtonPressed()
            }
        }
    }

    private fun configureToggleButtons() {
        fun configureToggleButton(button: MaterialButton) {
            // The checked state must come first: a ColorStateList uses the first matching entry,
            // and the empty state set matches every state, so the order is checked to light gray,
            // anything else to transparent.
            val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
            val colors = intArrayOf(Color.LTGRAY, Color.TRANSPARENT)
            button.backgroundTintList = ColorStateList(states, colors)
        }

        binding.two.also {
            configureToggleButton(it)
        }
        binding.three.also {
            configureToggleButton(it)
        }
        binding.four.also {
            configureToggleButton(it)
        }
    }

    /**
     * Order matters: toggles and listeners are set, the receiver registered and the model built
     * before the list adapter is attached, and the joining-case hiding runs last so it overrides
     * the visibility set earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setDialogSize()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (acceptingInvitation) {
            binding.title.text = localized(R.string.startMultiPlayerAcceptingInvite)
        } else {
            when (gameType) {
                CGameType.single -> {
                    binding.title.text =
                        localized(R.string.startMultiPlayerSingleGameTitle)
                }

                CGameType.score -> {
                    binding.title.text =
                        localized(R.string.startMultiPlayerScoreGameTitle)
                }

                // An unknown game type falls back to the score-game title.
                CGameType.unknown -> {
                    binding.title.text =
                        localized(R.string.startMultiPlayerScoreGameTitle)
                }
            }
        }

        // The switch is checked when automas may be assigned, the inverse of the stored
        // wait-for-a-real-player setting.
        binding.automasEnabledBtn.isChecked = !Settings.waitForARealPlayerInsteadOfAssigningAnAutomaWhenNoneIsAvailableForOnlineGame
        // These games offer two, three or four players; the next branch hides the three-player
        // choice.
        if (CurrGame.isScala40() || CurrGame.isMachiavelli() || CurrGame.isRamino()) {
            binding.two.visibility = View.VISIBLE
            binding.three.visibility = View.VISIBLE
            binding.four.visibility = View.VISIBLE
        } else if (CurrGame.isBurracoItaliano() || CurrGame.isPinnacola()) {
            binding.two.visibility = View.VISIBLE
            binding.three.visibility = View.GONE
            binding.four.visibility = View.VISIBLE
        } else {
            onmFatalError("Unmanaged Game, proceed with implementation")
        }

        configureToggleButtons()

        configureButtonsClickListeners()

        registerObservers()
        setupInitialModel()

        updateActivateNotificationToReceiveInvitationsButtonVisibility()

        binding.list.let { view ->
            with(view) {
                // Two participant cells per row.
                layoutManager = GridLayoutManager(context, 2)
                adapter = OnlineMatchStarterItemRecyclerViewAdapter()
            }
        }

        // With invites disabled remotely, only the play path stays visible.
        if (invitesAreTurnedOffInRemoteSettings()) {
            binding.inviteBtn.visibility = View.GONE
            binding.shareWithYourFriends.visibility = View.GONE
        }

        // Joining an existing match starts the timeout checker at once; the count and automa
        // controls are hidden because the match already fixes them.
        if (useCurrentMatchFromOnlineMatchManager) {
            startTimeoutChecker()

            binding.playersCounts.visibility = View.GONE
            binding.playBtn.visibility = View.GONE
            binding.inviteBtn.visibility = View.GONE
            binding.shareWithYourFriends.visibility = View.GONE
            binding.automasEnabledBtn.visibility = View.GONE
        }
    }

    private fun invitesAreTurnedOffInRemoteSettings(): Boolean {
        return !Settings.onmd_android_onlinegame_invites_enabled
    }

    /**
     * Suggests enabling notifications only when invites are on, a new match is being set up, and
     * the system reports notifications disabled for the app.
     */
    private fun suggestToEnableNotifications(): Boolean {
        if (invitesAreTurnedOffInRemoteSettings()) {
            return false
        }
        if (useCurrentMatchFromOnlineMatchManager) {
            return false
        }
        return !NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
    }

    /**
     * Also called from onResume, so returning from system settings refreshes the button.
     */
    private fun updateActivateNotificationToReceiveInvitationsButtonVisibility() {
        ologOnlineGame("OnlineMatchStarterFragment.updateActivateNotificationToReceiveInvitationsButtonVisibility")
        if (suggestToEnableNotifications()) {
            binding.activateNotificationToReceiveInvitationsButton.visibility = View.VISIBLE
        } else {
            binding.activateNotificationToReceiveInvitationsButton.visibility = View.GONE
        }
    }

    /**
     * Neither back nor an outside touch closes the dialog, so leaving goes through the cancel
     * button, which also tears down matchmaking.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    override fun onStart() {
        super.onStart()

        // What onStop stopped comes back: the notification observer, and while matching players
        // the game observing (caught up with the game) and the timeout checker.
        registerObservers()
        if (stoppedWhileMatching) {
            stoppedWhileMatching = false
            startObservingEventualGameChanges(this)
            synchronizeEventualGameModelWithLocalModel()
            startTimeoutChecker()
        }

        // For automated or continuous play, the play button is clicked after 3000 ms; that click
        // still passes through executeIfPossible.
        if (ModConstants.runningPlayingOnlineGamesWithAnAutomaRepresentingAFakeHuman || Settings.forceContinuosPlayAgainAndPlayNextGame) {
            ologOnlineGame("IN THREE SECONDS THE SOUTH PLAYER AUTOMA WILL PRESS THE AUTOMATICALLY PLAY BUTTON")
            Handler(Looper.getMainLooper()).postDelayed({
                ologOnlineGame("SOUTH PLAYER AUTOMA PRESSED THE PLAY BUTTON AUTOMATICALLY")
                binding.playBtn.performClick()
            }, 3000)
        }


        // When joining, the invitation is accepted once; if that does not apply, a reopened match
        // is re-synchronised instead.
        if (useCurrentMatchFromOnlineMatchManager) {
            if (processedAcceptedInvitationIfNecessary()) {
                return
            }

            processedReenteredInMatchingMatchIfNecessary()
        }
    }

    /**
     * Observing, the timeout checker and the notification observer all stop here. onStart brings
     * them back.
     */
    override fun onStop() {
        super.onStop()

        // Must be read before stopTimeoutChecker below sets the timer to null, otherwise it would
        // always be false.
        stoppedWhileMatching = matchingTimeoutCheckerTimer != null

        stopObservingEventualGameChanges(this)

        stopTimeoutChecker()

        unregisterObservers()
    }

    override fun onResume() {
        super.onResume()

        // Restored because onPause clears it; the receiver can reach the fragment only while it is
        // resumed.
        weakOnlineMatchStarterFragment = WeakReference<OnlineMatchStarterFragment>(this)

        updateActivateNotificationToReceiveInvitationsButtonVisibility()

        // Requires the dialog and its window to exist at this point.
        FragmentUtils.hideSystemUI(dialog!!.window!!)
    }

    override fun onPause() {
        super.onPause()

        // Broadcasts arriving while paused find no fragment and change nothing here.
        weakOnlineMatchStarterFragment = null
    }

    private fun processedAcceptedInvitationIfNecessary(): Boolean {
        // acceptInviteSentToServer stops the accept from being sent again on a later onStart. The
        // accept is sent 300 ms after the model and list have been set up.
        if (invitationParams != null && !acceptInviteSentToServer) {
            acceptInviteSentToServer = true

            startObservingEventualGameChanges(this)
            setupInitialModel()
            refreshParticipantsList()
            Handler(Looper.getMainLooper()).postDelayed({
                // On failure internalCancel runs with its defaults: it dismisses the dialog
                // without deleting the remote match.
                GameManager.acceptInvitationToPlayGameOnline(invitationParams!!.remoteMatchID, {
                    // Accepted invitation to play the game found the remotematchID on the server
                }, {
                    // problem with the server
                    internalCancel()
                })
            }, 300)
            return true
        }
        return false
    }

    /**
     * Resumes observing and syncs at once so the list shows the server state without waiting for
     * the next change.
     */
    private fun processedReenteredInMatchingMatchIfNecessary(): Boolean {
        if (reopeningExistingOnlineGame) {
            startObservingEventualGameChanges(this)
            synchronizeEventualGameModelWithLocalModel()

            return true
        }
        return false
    }

    /**
     * One receiver handles both notification types; NotificationsObserver tells them apart by the
     * intent action.
     */
    private fun registerObservers() {
        if (observer == null) {
            observer = NotificationsObserver()
            NotificationCenter.addObserver(
                NotificationType.Firestore2GameModelConverter_ReceivedDataProcessingFailed,
                observer!!
            )
            NotificationCenter.addObserver(
                NotificationType.ONMDOnlineMatchInviteesDialogClosed,
                observer!!
            )
        }
    }

    private fun unregisterObservers() {
        if (observer != null) {
            NotificationCenter.removeObserver(observer!!)
            observer = null
        }
    }

    /**
     * The count is resolved in order: a positive argument, then the invitation's playersCount,
     * then the existing game's player list size, then the saved setting. Example: an invitation
     * with playersCount 3 and no argument checks the three toggle and calls setupModel(3, true). A
     * count outside 2 to 4 checks the two toggle but the model still gets the raw count.
     */
    private fun setupInitialModel(onlinePlayersCount: Int = 0) {
        var pOnlinePlayersCount = onlinePlayersCount
        if (pOnlinePlayersCount <= 0) {
            if (useCurrentMatchFromOnlineMatchManager) {
                if (invitationParams != null) {
                    pOnlinePlayersCount = invitationParams!!.playersCount
                } else {
                    // reopeningExistingOnlineGame
                    pOnlinePlayersCount = GameManager.eventualGame!!.players.size
                }
            } else {
                pOnlinePlayersCount = Settings.onlinePlayersCount
            }
        }
        when (pOnlinePlayersCount) {
            2 -> {
                binding.playersCounts.check(R.id.two)
            }

            3 -> {
                binding.playersCounts.check(R.id.three)
            }

            4 -> {
                binding.playersCounts.check(R.id.four)
            }

            else -> {
                binding.playersCounts.check(R.id.two)
            }
        }
        OnlineMatchStarterModel.setupModel(
            pOnlinePlayersCount,
            useCurrentMatchFromOnlineMatchManager
        )
    }

    /**
     * Cancelling during matching also deletes the remote match; both paths dismiss the dialog.
     */
    private fun cancel() {
        if (currStatus == GuiStatus.Matching) {
            internalCancel(true, true)
        } else {
            internalCancel()
        }
    }

    /**
     * Marks the fragment cancelled, stops matchmaking and destroys the GameManager state. With
     * dismiss true, dismissal and completion are posted to the main looper and run after the
     * current call; with dismiss false the dialog stays open, the button guard is cleared so play
     * can be pressed again, observing and the timer stop, and completion runs at once.
     */
    private fun internalCancel(dismiss: Boolean = true, deleteMatch: Boolean = false, completion: () -> Unit = {}) {
        MainActivity.getEventualActivity()?.disableKeepScreenOn()

        cancelled = true

        GameManager.cancelMatchmaking(deleteMatch)
        GameManager.destroy()

        if (dismiss) {
            Handler(Looper.getMainLooper()).post {
                dismissAllowingStateLoss()
                completion()
            }
        } else {
            Handler(Looper.getMainLooper()).post {
                binding.cancelBtn.isEnabled = true
            }
            resetOneButtonWasAlreadyPressedNoMoreClicksPermitted()
            stopObservingEventualGameChanges(this)

            stopTimeoutChecker()
            completion()
        }
    }

    /**
     * A checked id other than the three toggles returns without changing the setting or the model.
     */
    private fun playersCountChanged() {
        val newNumberOfPlayers = when (binding.playersCounts.checkedButtonId) {
            R.id.two -> {
                2
            }

            R.id.three -> {
                3
            }

            R.id.four -> {
                4
            }

            else -> {
                return
            }
        }
        // The choice is saved and the model rebuilt from it before the list is redrawn.
        Settings.onlinePlayersCount = newNumberOfPlayers
        OnlineMatchStarterModel.setupModel(Settings.onlinePlayersCount)

        refreshParticipantsList()
    }

    /**
     * Only the stored setting is flipped; it affects the timeout length and how a timeout is
     * handled the next time the checker runs.
     */
    private fun automasEnabledChanged() {
        Settings.waitForARealPlayerInsteadOfAssigningAnAutomaWhenNoneIsAvailableForOnlineGame = !Settings.waitForARealPlayerInsteadOfAssigningAnAutomaWhenNoneIsAvailableForOnlineGame
    }

    /**
     * Does nothing while no model exists. Cancel is disabled until a timeout tick or a later step
     * enables it again; every slot except the local one is shown as matching, and observing starts
     * before startGameOnline so the changes it causes are caught.
     */
    internal fun playNowButtonPressed() {
        if (OnlineMatchStarterModel.model == null) {
            return
        }

        MainActivity.getEventualActivity()?.enableKeepScreenOn()

        binding.cancelBtn.isEnabled = false
        startTimeoutChecker()

        currStatus = GuiStatus.Matching

        OnlineMatchStarterModel.model!!.forEach { ev ->
            if (!ev.isMe()) {
                ev.matching = true
                ev.refusedInvite = false
            }
        }
        refreshParticipantsList()

        startObservingEventualGameChanges(this)
        // On success the list is filled by eventualGameDidChange; on failure observing and the
        // timer stop, the dialog is dismissed and the server-failure alert appears only if the
        // fragment still has a context.
        GameManager.startGameOnline(gameType, OnlineMatchStarterModel.model!!.size, OnlineMatchStarterModel.invitingPlayersIDS(), {
            ologOnlineGame("OnlineMatchStarterFragment New Online Match Available, model will be updated by observer methods")
        } , {
            ologOnlineGame("OnlineMatchStarterFragment playNowButtonPressed failureCompletion")

            binding.cancelBtn.isEnabled = true
            stopObservingEventualGameChanges(this)

            stopTimeoutChecker()

            Handler(Looper.getMainLooper()).post {
                dismissAllowingStateLoss()
                if (context != null) {
                    AlertWrapper.showAlert(
                        localized(R.string.onlineGameServerFailureTitle),
                        localized(R.string.onlineGameServerFailureMessage),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        localized(R.string.onlineGameServerFailureCancel),
                        null
                    )
                }
            }
        })
    }

    /**
     * The invites dialog reports back through handleDialogClose; its closing is also broadcast,
     * and NotificationsObserver may then start the match.
     */
    internal fun inviteButtonPressed() {
        val onlineMatchInvitesFragment = OnlineMatchInvitesFragment();
        onlineMatchInvitesFragment.dialogCloseListener = this
        DialogManager.show(requireActivity(), onlineMatchInvitesFragment, "OnlineMatchInvitesFragment")
    }

    internal fun involveFriendsButtonPressed() {
        TODO("fare partire gli inviti")
    }

    /**
     * java.util.Timer runs manageEventualOccurredTimeout on its own non-daemon thread, first after
     * one full interval and then every interval; for example a 30-second setting gives ticks at 30
     * s, 60 s, 90 s and so on.
     */
    private fun startTimeoutChecker() {
        val timeoutInMillis = timeoutToRefreshMatchingMatchStartTimeOrBeforeAutomaAssignmentsInsteadOfRealPlayers

        matchingTimeoutCheckerTimer = Timer(
            "matchingTimeoutCheckerTimer",
            false
        ).apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    manageEventualOccurredTimeout()
                }
            }, timeoutInMillis, timeoutInMillis)
        }
    }

    /**
     * Delegates to the companion, so the settings are read again each time a checker starts.
     */
    private val timeoutToRefreshMatchingMatchStartTimeOrBeforeAutomaAssignmentsInsteadOfRealPlayers: Long
        get() {
            return Companion.timeoutToRefreshMatchingMatchStartTimeOrBeforeAutomaAssignmentsInsteadOfRealPlayers()
        }

    /**
     * Setting the field to null matters: onStop uses it to know whether matching was under way.
     */
    private fun stopTimeoutChecker() {
        matchingTimeoutCheckerTimer?.cancel()
        matchingTimeoutCheckerTimer = null
    }

    /**
     * Runs on the timer thread, so window work is posted to the main looper. Without a game or a
     * remoteMatchID it stops and cancels with an alert; outside the matchingPlayers substatus it
     * just stops. While matching, a non-invite game that waits for real players only refreshes the
     * server start time and keeps ticking; an invite game with no acceptance and no match is
     * abandoned; anything else gets automas for its empty seats.
     */
    private fun manageEventualOccurredTimeout() {
        if (GameManager.eventualGame == null) {
            stopTimeoutChecker()
            internalCancelShowingMatchingFailedAlert()
            return
        }
        val cgame = GameManager.game
        if (cgame.remoteMatchID == null) {
            stopTimeoutChecker()
            internalCancelShowingMatchingFailedAlert()
            return
        }
        val remoteMatchID: String = cgame.remoteMatchID!!

        if (cgame.infos.gameIsInProgress == true && cgame.infos.substatus == CGameSubstatus.matchingPlayers) {
            if (OnlineMatchStarterModel.isStartingAnInviteGame() == false && (ModConstants.debugDoNotFillMissingPlayersWhileStartingOnlineGame || Settings.waitForARealPlayerInsteadOfAssigningAnAutomaWhenNoneIsAvailableForOnlineGame)) {
                GameManager.refreshMatchingGameOnlineStartTime()

                Handler(Looper.getMainLooper()).post {
                    binding.cancelBtn.isEnabled = true
                }
            } else if (OnlineMatchStarterModel.isStartingAnInviteGame() && OnlineMatchStarterModel.noneOfTheInvitedPlayersAccepted() && OnlineMatchStarterModel.noneOfThePlayersMatched()) {
                stopTimeoutChecker()

                // The cancel touches the window and the game, so it runs on the main looper.
                Handler(Looper.getMainLooper()).post { internalCancel(false, true, {
                    OnlineMatchStarterModel.model?.forEach { ev ->
                        ev.matching = false
                        if (ev.invited) {
                            ev.refusedInvite = true
                        }
                    }

                    Handler(Looper.getMainLooper()).post {
                        currStatus = GuiStatus.NotMatching
                        refreshParticipantsList()

                        binding.cancelBtn.isEnabled = true
                    }

                    ErrorAlert.show(localized(R.string.nobodyAcceptedYourInvitationTryWithOtherPlayers), 3_000)
                }) }
            } else {
                // Plays an alert because a long wait is now ending with the seats being filled.
                if (Settings.waitForARealPlayerInsteadOfAssigningAnAutomaWhenNoneIsAvailableForOnlineGame) {
                    ModSoundManager.playSpecialAlertWhenPlayerMatchedAfterLongWait()
                }
                GameManager.fillOnlineGameUnmatchedPlayersWithAutomas(remoteMatchID, {
                    ologOnlineGame("OnlineMatchStarterFragment Assigned Automatas to missing Players with GameManager.shared.fillOnlineGameUnmatchedPlayersWithAutomas")
                }, {
                    internalCancelShowingMatchingFailedAlert()
                })
            }
        } else {
            stopTimeoutChecker()
            return
        }
    }


    /**
     * Posted to the main looper because the timer thread can call it. cancelled and currStatus are
     * read before internalCancel sets cancelled, so the adversary-cancelled message appears only
     * if a cancel had already happened while matching; the message shows 700 ms after dismissal,
     * for 3500 ms.
     */
    private fun internalCancelShowingMatchingFailedAlert() {
        Handler(Looper.getMainLooper()).post {
            val wasMatchingBySomeAdversaireCancel = (cancelled && currStatus == GuiStatus.Matching)
            internalCancel(completion = {
                Handler(Looper.getMainLooper()).postDelayed({
                    ErrorAlert.show(if (wasMatchingBySomeAdversaireCancel) localized(R.string.matchingInterruptedAnAdversaireCancelledMessage) else localized(R.string.matchingInterruptedMessage), 3500)
                }, 700)
            })
        }
    }

    /**
     * Each change to the observed game re-syncs the local model and the list.
     */
    override fun eventualGameDidChange(caller: String) {
        ologOnlineGame("OnlineMatchStarterFragment.eventualGameDidChange from caller=" + caller)

        synchronizeEventualGameModelWithLocalModel()
    }

    /**
     * A fixed name identifying this fragment as a game observer.
     */
    override fun uniqueName(): String {
        return "OnlineMatchStarterFragment"
    }

    /**
     * Stops everything if the game is gone and builds the model if missing. A match deleted on the
     * server cancels without dismissing. Each remote player goes to the local slot given by
     * localModelPlayerIndex: an ID with the matching-player prefix leaves the slot matching and
     * empty, while a real player fills ID, alias and invite flags, with null flags read as false.
     */
    private fun synchronizeEventualGameModelWithLocalModel() {
        ologOnlineGame("OnlineMatchStarterFragment.synchronizeEventualGameModelWithLocalModel")

        if (GameManager.eventualGame == null) {
            stopObservingEventualGameChanges(this)
            stopTimeoutChecker()
            return
        }
        val cgame = GameManager.eventualGame!!

        if (OnlineMatchStarterModel.model == null) {
            setupInitialModel()
        }

        if (cgame.remoteMatchWasDeletedFromServer == true) {
            internalCancel(false, true) {
                currStatus = GuiStatus.NotMatching
                refreshParticipantsList()
            }
            return
        }

        cgame.players.forEach { player ->
            val i = localModelPlayerIndex(player, cgame.players)

            val localModelPlayer = OnlineMatchStarterModel.model!![i]

            if (player.playerID.startsWith(ModConstants.telvezoServer_onlineGame_matchingPlayerIDPrefix)) {
                localModelPlayer.playerId = ""
                localModelPlayer.playerNameIfMatchedOrInvited = ""
                localModelPlayer.matched = false
                localModelPlayer.matching = true
            } else {
                localModelPlayer.playerId = player.playerID
                localModelPlayer.playerNameIfMatchedOrInvited = player.alias
                localModelPlayer.matched = true
                localModelPlayer.matching = false
                localModelPlayer.refusedInvite = player.refusedInvite ?: false
                localModelPlayer.acceptedInvite = player.acceptedInvite ?: false
            }
        }

        refreshParticipantsList()

        // When the game reaches buildingModel every slot is shown matched, the timer stops and,
        // after 2000 ms, the dialog closes and the ready notification carries the remoteMatchID
        // onward.
        if (cgame.infos.gameIsInProgress == true && cgame.infos.substatus == CGameSubstatus.buildingModel) { // When it's really to start the game
            OnlineMatchStarterModel.model!!.forEach { ev ->
                ev.matched = true
                ev.matching = false
            }
            refreshParticipantsList()

            stopTimeoutChecker()

            Handler(Looper.getMainLooper()).post {
                // Cancel stays enabled only when exactly one slot is not an automa, that is when
                // the local player is alone with automas.
                val oneShouldBeAbleToCancel = OnlineMatchStarterModel.model!!.filter { ev -> ev.isAutoma() == false }.size == 1
                binding.cancelBtn.isEnabled = oneShouldBeAbleToCancel
                Handler(Looper.getMainLooper()).postDelayed({
                    stopObservingEventualGameChanges(this)
                    dismissAllowingStateLoss()

                    NotificationCenter.post(
                        NotificationType.ONMDOnlineMatchGameModelIsReadyProceedToGameFragment,
                        mapOf("remoteMatchID" to cgame.remoteMatchID!!)
                    )
                }, 2000)
            }
        }

        if (OnlineMatchStarterModel.model != null && cgame.infos.gameIsInProgress == true && cgame.infos.substatus == CGameSubstatus.matchingPlayers) {
            val totalPlayers = OnlineMatchStarterModel.model!!.size
            val refused = OnlineMatchStarterModel.model!!.filter { ev -> ev.refusedInvite == true }.size

            // All slots but one refused: with 2 players and 1 refusal the single-decline message
            // shows; with 3 players and 2 refusals the all-declined one. The match is then deleted
            // without dismissing.
            if (refused == totalPlayers - 1) {
                if (refused == 1) {
                    ErrorAlert.show(localized(R.string.inviteeDeclined), 1500)
                } else {
                    ErrorAlert.show(localized(R.string.allInviteesDeclined), 1500)
                }
                internalCancel(false, true) {
                    currStatus = GuiStatus.NotMatching
                    refreshParticipantsList()
                }
            }
        }
    }

    /**
     * Rotates the remote order so the local player maps to slot 0. The local player is the one
     * with this device's player ID, or an ABANDONED-prefixed ID with this alias; such an entry
     * must exist and both players need a remoteOnlinePlayerIndex. Example with 4 players and the
     * local index 2: remote index 3 gives 1, remote index 1 gives -1 + 4 = 3, the local player
     * gives 0.
     */
    private fun localModelPlayerIndex(remotePlayer: CPlayer, players: List<CPlayer>): Int {
        val totalPlayers = players.size
        val localIndex = players.indexOfFirst { x ->
            x.playerID == ModGooglePlayGames.playerID || (x.playerID.startsWith("ABANDONED") && x.alias == ModGooglePlayGames.playerAlias)
        }
        val localRemoteOnlinePlayerIndex = players[localIndex].remoteOnlinePlayerIndex!!
        val remoteOnlinePlayerIndex = remotePlayer.remoteOnlinePlayerIndex!!
        val n = remoteOnlinePlayerIndex - localRemoteOnlinePlayerIndex
        return if (n >= 0) {
            n
        } else {
            n + totalPlayers
        }
    }

    /**
     * Redraws every cell; the adapter is attached in onViewCreated, so this must not run before
     * then.
     */
    private fun refreshParticipantsList() {
        binding.list.adapter!!.notifyDataSetChanged()
    }

    /**
     * Called when the invites dialog closes; the system bars are hidden again on this dialog's
     * window.
     */
    override fun handleDialogClose(dialog: DialogInterface?, closeParentToo: Boolean) {
        this.dialog?.window?.let { FragmentUtils.hideSystemUI(it) }
    }

    /**
     * A nested, not inner, class, so it holds no reference to a fragment and goes through the
     * companion weak reference, which is null while the fragment is paused. A data-processing
     * failure cancels the fragment and shows a toast after 400 ms; a closed invitees dialog clears
     * the button guard, refreshes the list and starts matching if invitees were chosen.
     */
    private class NotificationsObserver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "Firestore2GameModelConverter_ReceivedDataProcessingFailed") {
                weakOnlineMatchStarterFragment?.get()?.cancel()
                Handler(Looper.getMainLooper()).postDelayed({
                    Toast.makeText(context, localized(R.string.onlineGameServerFailureMessage), Toast.LENGTH_SHORT).show()
                }, 400)
            } else if (intent?.action == "ONMDOnlineMatchInviteesDialogClosed") {
                getEventualOnlineMatchStarterFragment()?.resetOneButtonWasAlreadyPressedNoMoreClicksPermitted()
                getEventualOnlineMatchStarterFragment()?.refreshParticipantsList()

                if (OnlineMatchStarterModel.hasBeenFilledWithPlayersToBeInvited()) {
                    getEventualOnlineMatchStarterFragment()?.playNowButtonPressed()
                }
            }
        }
    }

    companion object {
        /**
         * Set in onCreateView and onResume, cleared in onPause; the weak reference does not keep a
         * closed fragment in memory.
         */
        private var weakOnlineMatchStarterFragment: WeakReference<OnlineMatchStarterFragment>? = null

        fun getEventualOnlineMatchStarterFragment(): OnlineMatchStarterFragment? {
            return weakOnlineMatchStarterFragment?.get()
        }
        /**
         * Renamed on the JVM because the default getter name would clash with
         * getEventualOnlineMatchStarterFragment.
         */
        @get:JvmName("eventualOnlineMatchStarterFragmentRef")
        val eventualOnlineMatchStarterFragment: OnlineMatchStarterFragment? get() = weakOnlineMatchStarterFragment?.get()

        /**
         * The first matching branch wins: waiting for real players, or the debug flag that skips
         * filling seats, gives 40 s even when a forced debug timeout is set; then 5 s, 10 s or one
         * hour from the debug flags; otherwise the remote setting in seconds, for example 25
         * becomes 25_000 ms.
         */
        fun timeoutToRefreshMatchingMatchStartTimeOrBeforeAutomaAssignmentsInsteadOfRealPlayers(): Long {
            return if (ModConstants.debugDoNotFillMissingPlayersWhileStartingOnlineGame || Settings.waitForARealPlayerInsteadOfAssigningAnAutomaWhenNoneIsAvailableForOnlineGame) {
                40_000L
            } else if (ModConstants.debugForce_5secondsFor_onmd_onlinegame_matching_players_timeout) {
                5_000L
            } else if (ModConstants.debugForce_10secondsFor_onmd_onlinegame_matching_players_timeout) {
                10_000L
            } else if (ModConstants.debugForce_infiniteSecondsFor_onmd_onlinegame_matching_players_timeout) {
                3600_000L
            } else {
                Settings.onmd_onlinegame_matching_players_timeout.toLong() * 1_000L
            }
        }
    }
}
