/*
 * Runs the card table screen of a game held by GameManager. It inflates the layout, hands it to
 * GameCardsRenderer, and wires the on-screen buttons to player moves executed through GameManager.
 * A single pass, applyGameFragmentConfigurationsForCurrentGameStatus, shows or hides each control
 * from the game's status and substatus; it runs when the view is created, when the companion's
 * refresh is called, and whenever NotificationsObserver receives a model update. The live fragment
 * is published through a weak static reference set in onCreate and cleared on teardown, which is
 * how the notification receiver and other static callers reach it. Online games add suspension
 * handling: proposing a suspension, answering other players' requests in eventualGameDidChange,
 * and waiting up to 30 seconds for opponents to resume.
 */
package com.telvezo.android.cards.gui.game

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ToggleButton
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.telvezo.android.cards.App
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.databinding.ErrorMessageBinding
import com.telvezo.android.cards.databinding.FragmentGameBinding
import com.telvezo.android.cards.databinding.LeaderboardUpdatedBinding
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameInfos
import com.telvezo.android.cards.gameengine.gamemodel.CGameMode
import com.telvezo.android.cards.gameengine.gamemodel.CGameObserver
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus.completed
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus.destroying
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus.interrupting
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus.playing
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus.suspended
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus.unknown
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus.creatingEventualDiscardPile
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus.creatingStock
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus.playerTurnInProgress
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus.rebuildingDeckFromDiscardPile
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus.scoreGameStartingNextMatch
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gameengine.gamemodel.startObservingEventualGameChanges
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveFactory
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.passTurnToNextPlayer
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.takeCardFromStock
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer
import com.telvezo.android.cards.gui.DialogManager
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.endgameandscores.EndGameAndScores
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.gui.game.cardviews.CardViewMetrics
import com.telvezo.android.cards.gui.game.cardviews.paintcode.FrenchCards
import com.telvezo.android.cards.gui.game.gestures.CardViewEvidencer
import com.telvezo.android.cards.gui.game.gestures.CardViewTouchesProcessor
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.gui.game.renderers.meldsrenderers.MeldsLayoutMetrics
import com.telvezo.android.cards.gui.game.roundbuttontouchlistener.RoundButtonTouchListener
import com.telvezo.android.cards.gui.game.supportivews.HighlightView
import com.telvezo.android.cards.gui.game.supportivews.ShadowView
import com.telvezo.android.cards.gui.geoleaderboards.GeoLeaderboardsFragment
import com.telvezo.android.cards.gui.leaderboards.LeaderboardsItemFragment
import com.telvezo.android.cards.gui.menu.SecondaryMenuFragment
import com.telvezo.android.cards.gui.rulesAndSupport.RulesAndSupportItemFragment
import com.telvezo.android.cards.gui.settings.SettingsSectionItemFragment
import com.telvezo.android.cards.startupmanager.modules.ModAdvertisements
import com.telvezo.android.cards.startupmanager.modules.ModAppStartupsCounter
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.startupmanager.modules.ModCurrentAppExecutionTransientStatsCollector
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.startupmanager.modules.settings.model.*
import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager
import com.telvezo.android.cards.utils.AlertWrapper
import com.telvezo.android.cards.utils.CurrGame
import com.telvezo.android.cards.utils.RemoteEventLogger
import com.telvezo.android.cards.utils.ViewControllersDismissers
import com.telvezo.android.cards.utils.*
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class GameFragment(
) : Fragment(),
    CGameObserver,
    MyDialogCloseListener {

    private val DEBUG_TAG: String
        get() {
            return "GameFragment"
        }

    /**
     * Set from outside before a start that must not render. onStart consumes it: it clears the
     * flag and skips its delayed render, so exactly one start is skipped.
     */
    var disableViewDidAppearRenderingWhileStartingNextMatchOfAScoreGame = false
    /**
     * Raised when view setup throws or when no game exists at onCreateView time. onResume checks
     * it and then tears down GameManager and the renderer and pops the fragment.
     */
    private var pleaseDismissMeImmediatelyAfterOpening = false
    private var sortBtn: ToggleButton? = null

    private var doneBtn: ImageButton? = null

    private var undoBtn: ImageButton? = null

    private var compressExpandMeldsBtn: Button? = null
    private var helpBtn: ImageButton? = null

    /**
     * Non-null only while a resume wait opened by askOnlineOpponentsToResumeSuspendedGameAndWait
     * is pending. manageEventualStatusChangeFromSuspendedToPlaying uses that to act only once.
     * onDestroy cancels it so the 30-second task cannot fire after the fragment is gone.
     */
    var askResumeFromSuspensionTimeoutTimer: Timer? = null
        private set

    private var menuBtn: ImageButton? = null

    /**
     * Limits the automatic onboarding to one showing per fragment instance. A forced showing from
     * the help button also sets it.
     */
    private var simpleOnboardingViewAlreadyShownOnce = false


    /**
     * The timeline buttons dereference this with !!, so it must be assigned before those debug
     * buttons are tapped.
     */
    private var debugGameTimelineHistoryStepper: DebugGameTimelineHistoryStepper? = null

    companion object {
        /**
         * A weak reference lets static callers and the notification receiver reach the live
         * fragment without keeping a destroyed one in memory. onCreate sets it; onDestroy and
         * essentialDestroyWithoutDismiss clear it.
         */
        private var weakGameFragment: WeakReference<GameFragment>? = null

        fun getEventualGameFragment(): GameFragment? {
            return weakGameFragment?.get()
        }
        /**
         * The property's default getter would compile to the same JVM name as
         * getEventualGameFragment(), so it is renamed to avoid the signature clash.
         */
        @get:JvmName("eventualGameFragmentProperty")
        val eventualGameFragment: GameFragment? get() = getEventualGameFragment()

        /**
         * Does nothing when no fragment is live. Otherwise it redraws the player labels and then
         * reapplies the per-status visibility of every control.
         */
        fun refreshGameFragmentGui() {
            val gameFragment = getEventualGameFragment()
            gameFragment?.binding?.let {
                it.playerLabelsView?.refreshPlayerLabels()
            }
            gameFragment?.applyGameFragmentConfigurationsForCurrentGameStatus()
        }
    }

    /**
     * One receiver instance is registered for five notification types in onCreate. onDestroy
     * removes it with a single call.
     */
    private val notificationObserver = NotificationsObserver()

    private var mLastClickTime: Long = 0
    /**
     * Debounces taps by elapsed real time. With the default threshold and the last accepted tap at
     * 5000 ms, a tap at 5600 is rejected (600 < 1000). A tap at 6100 is accepted and becomes the
     * new reference, because rejected taps do not update mLastClickTime. Pending input events on
     * the view are cancelled either way.
     */
    private fun isValidClick(threshold: Long = 1000): Boolean {
        view?.cancelPendingInputEvents()
        if (SystemClock.elapsedRealtime() - mLastClickTime < threshold) return false
        mLastClickTime = SystemClock.elapsedRealtime()
        return true
    }

    /**
     * Used by the menu and help buttons. The action runs only for a debounced tap, and any error
     * alert is hidden first.
     */
    private fun executeIfPossible(execute: () -> Unit) {
        if (isValidClick()) {
            ErrorAlert.hide()
            execute()
        }
    }

    /**
     * These flags are raised while a done or sort move is in flight and cleared by the completion
     * closures passed to GameManager.execute. While one is true, skipSouthPlayerActionsIfNecessary
     * rejects further taps.
     */
    internal var isDoneButtonProcessing = false
    internal var isSortProcessing = false
    /**
     * Taps counted inside the 250 ms double-tap window of the undo button, together with the timer
     * that closes the window.
     */
    internal var undoBtnPressedCount = 0
    internal var undoBtnPressedTimer: Timer? = null

    /**
     * Tracks this device's answer to an incoming online suspension request. eventualGameDidChange
     * moves it from No to AlertShown, the alert's buttons set one of the Closed values, and it
     * returns to No once no player is flagged askedToSuspend.
     */
    enum class ManagingSuspensionRequestStatus(val status: String) {
        No("no"),
        AlertShown("alertShown"),
        AlertClosedWithRefuse("alertClosedWithRefuse"),
        AlertClosedWithAccept("alertClosedWithAccept"),
    }

    internal var managingSuspensionStatus: ManagingSuspensionRequestStatus =
        ManagingSuspensionRequestStatus.No
    /**
     * Together with the match ID below, this throttles online suspension proposals to one per 60
     * seconds for the same remote match.
     */
    private var lastSuspensionRequestTime: Long? = null
    private var lastSuspensionRequestRemoteMatchID: String? = null

    /**
     * These return null once the binding is gone, instead of throwing like the binding getter, so
     * callers outside the view lifecycle can use them.
     */
    val leaderboardUpdatedBinding: LeaderboardUpdatedBinding? get() { return _binding?.leaderboardUpdated }
    val errorMessageBinding: ErrorMessageBinding? get() { return _binding?.errorMessage }
    /**
     * True from the moment a completed game schedules its scores panel until
     * showEndMatchAndScoresController runs. It can be read outside this class but is set only
     * here.
     */
    var delayLeaderboardUpdatedMessageWhileWaitingToPresentEndGameAndScoresPanel: Boolean = false
        private set

    /**
     * Returns true when a south-player button tap must be ignored: a card gesture, an undo or a
     * done/sort move is in progress, or there is no game. With the check enabled, it also ignores
     * the tap unless the current player exists, is human and sits south.
     */
    private fun skipSouthPlayerActionsIfNecessary(checkSouthPlayerIsCurrentOne: Boolean = true): Boolean {
        if (CardViewTouchesProcessor.isThereAGestureInProgress()) {
            return true
        }
        if (GameManager.isUndoing()) {
            return true
        }
        if (isDoneButtonProcessing) {
            return true
        }
        if (isSortProcessing) {
            return true
        }
        if (GameManager.getEventualGame() == null) {
            return true
        }
        if (checkSouthPlayerIsCurrentOne) {
            if (GameManager.game.getEventualCurrentPlayer() == null) {
                return true
            }
            if (!GameManager.game.currentPlayer.isHuman) {
                return true
            }
            if (!GameManager.game.currentPlayer.isSouthPlayer) {
                return true
            }
        }
        return false
    }

    /**
     * Publishing the weak reference here, before any view exists, lets notifications and static
     * refreshes find the fragment early. Those paths use null-safe access to the binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RemoteEventLogger.logEvent("GameFragment.onCreate()")
        weakGameFragment = WeakReference(this)
        registerForNotificationsIfNecessary()
    }

    private var _binding: FragmentGameBinding? = null

    private val binding: FragmentGameBinding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentGameBinding.inflate(inflater, container, false)
        // Any exception during layout configuration is logged remotely and turned into a deferred
        // dismissal rather than a crash.
        try {
            applyGameFragmentConfigurationsCommonToAllGames()
            applyGameFragmentConfigurationsForCurrentGame()
            setupResumingFromSuspensionView()
            applyGameFieldColorIfForcedFromSettings()
        } catch (e: Exception) {
            RemoteEventLogger.logEvent("GameFragment.onCreateView().exception", e, true)
            pleaseDismissMeImmediatelyAfterOpening = true
        }
        // The renderer is set up only when a game exists. Without one the fragment flags itself
        // for dismissal in onResume.
        if (GameManager.getEventualGame() != null) {
            initializeGameCardsRenderer(GameManager.game)
        } else {
            pleaseDismissMeImmediatelyAfterOpening = true
        }
        // The inflated root is returned even when the fragment is flagged, so the lifecycle
        // continues up to onResume, where it is torn down.
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showOrHideBannerAdIfPossibleAndNecessary()
        applyGameFragmentConfigurationsForCurrentGameStatus()

        menuBtn = binding.menuBtn
        // The menu goes through executeIfPossible, so taps closer than one second apart are
        // dropped.
        menuBtn?.setOnTouchListener(RoundButtonTouchListener { executeIfPossible(openMenuAction(this)) })

        doneBtn = binding.doneBtn
        // The done button has no time debounce. Repeated taps are blocked instead by
        // isDoneButtonProcessing, which stays true until passTurnDoneAction runs or the rule check
        // fails.
        doneBtn?.setOnTouchListener(RoundButtonTouchListener {
            if (skipSouthPlayerActionsIfNecessary(true)) {
                return@RoundButtonTouchListener
            }
            ErrorAlert.hide()
            isDoneButtonProcessing = true
            // Passing the turn with this button is handled only for manipulation rummy games
            // without a discard pile. Any other configuration is reported through onmFatalError.
            if (!Settings.isAManipulationRummyGame() || Settings.hasDiscardPile) {
                onmFatalError("Unexpected Execution Path: Unknown Game Type")
            }
            // The rules are checked with two empty lists. A failure must carry an errorMessage,
            // because it is read with !! below.
            val result = GameManager.checkPassTurnMandatoryRulesForSouthPlayer(
                emptyList(), emptyList(), true
            )
            if (result.success) {
                val move = CPlayerMoveFactory.buildCPlayerMove(
                    CPlayerMoveType.passTurnToNextPlayer
                )
                // Both buttons are hidden before the move is executed, so they cannot be tapped
                // again while the turn is passed.
                binding.doneBtn.visibility = View.INVISIBLE
                binding.undoBtn.visibility = View.INVISIBLE
                ErrorAlert.hide()
                GameManager.execute(
                    GameManager.game.southPlayer.playerID,
                    move,
                    passTurnDoneAction(this)
                )
            } else {
                // On failure the guard flag is cleared at once, so the player can fix the melds
                // and retry. The offending melds are highlighted.
                isDoneButtonProcessing = false
                ErrorAlert.show(result.errorMessage!!)
                CardViewEvidencer.evidenceWrongMelds()
            }
        })

        undoBtn = binding.undoBtn
        undoBtn?.setOnTouchListener(RoundButtonTouchListener {
            // A second tap within 250 ms undoes back to the start of the turn
            undoBtnPressedCount++
            if (undoBtnPressedCount == 2) {
                undoBtnPressedCount = 0
                undoBtnPressedTimer?.cancel()
                undoBtnPressedTimer = null
                commonUndo().also {
                    GameManager.undoToTurnBegin()
                }
            } else if (undoBtnPressedCount == 1) {
                // A first tap only arms the 250 ms window. When it expires without a second tap,
                // GameFragmentUndoTimerTask undoes the previous move.
                undoBtnPressedTimer = Timer()
                val timerTask: TimerTask = GameFragmentUndoTimerTask(this)
                undoBtnPressedTimer?.schedule(timerTask, 250)
            } else {
                // Any other count only closes the window and undoes nothing.
                undoBtnPressedCount = 0
                undoBtnPressedTimer?.cancel()
                undoBtnPressedTimer = null
            }
        })

        compressExpandMeldsBtn = binding.toggleDynamicVerticalMeldsLayoutBtn
        compressExpandMeldsBtn?.setOnTouchListener(RoundButtonTouchListener {
            // Compression toggling bypasses both the debounce and the south-player checks. It only
            // changes how melds are drawn.
            toggleMeldsCompression(this)
        })

        helpBtn = binding.helpBtn
        // Help forces the onboarding panel even when its first-startup conditions are not met.
        helpBtn?.setOnTouchListener(RoundButtonTouchListener { executeIfPossible(helpAction(this)) })


        sortBtn = binding.sortBtn
        sortBtn?.setOnTouchListener(RoundButtonTouchListener {
            // Passing false lets the south player sort the hand even when it is another player's
            // turn.
            if (skipSouthPlayerActionsIfNecessary(false)) {
                return@RoundButtonTouchListener
            }

            isSortProcessing = true
            // The checked state of the toggle selects the order: checked sorts by value, unchecked
            // by color. Either completion clears isSortProcessing.
            if (sortBtn!!.isChecked) {
                GameManager.execute(
                    GameManager.game.southPlayer.playerID,
                    CPlayerMoveFactory.buildCPlayerMove(CPlayerMoveType.sortSouthHandByValue),
                    sortByValueDoneAction(this)
                )
            } else {
                GameManager.execute(
                    GameManager.game.southPlayer.playerID,
                    CPlayerMoveFactory.buildCPlayerMove(CPlayerMoveType.sortSouthHandByColor),
                    sortByColorDoneAction(this)
                )
            }
        })

        // The onboarding panel starts hidden. Its close button re-enables the menu and help
        // buttons that showSimpleOnboardingIfNecessary disabled.
        binding.simpleOnBoardingView.visibility = View.INVISIBLE
        binding.simpleOnBoardingCloseBtn.setOnTouchListener(RoundButtonTouchListener {
            binding.menuBtn.isEnabled = true
            binding.helpBtn.isEnabled = true
            binding.simpleOnBoardingView.visibility = View.INVISIBLE
        })

        // These four buttons belong to the timeline controls, which
        // applyGameFragmentConfigurationsCommonToAllGames hides unless the debug constant enables
        // them.
        binding.increaseTimelineCounterBtn.setOnTouchListener(RoundButtonTouchListener {
            increaseDebugGameTimelineHistoryStepper()
        })

        binding.decreaseTimelineCounterBtn.setOnTouchListener(RoundButtonTouchListener {
            decreaseDebugGameTimelineHistoryStepper()
        })

        binding.saveRestorable.setOnTouchListener(RoundButtonTouchListener {
            saveRestorableToCurrentFrame()
        })

        binding.try2PlayBtn.setOnTouchListener(RoundButtonTouchListener {
            try2PlayFromCurrentFrame()
        })


        // Toggles the labels by visibility. This is separate from the alpha fades in
        // hidePlayerLabels and showPlayerLabels.
        binding.togglePlayerLabels.setOnTouchListener(RoundButtonTouchListener {
            if (binding.playerLabelsView.visibility == View.INVISIBLE) {
                binding.playerLabelsView.visibility = View.VISIBLE
            } else {
                binding.playerLabelsView.visibility = View.INVISIBLE
            }
        })


        // A restored game opens with a card-sliding sound.
        if (GameManager.getEventualGame()?.infos?.isRestoring == true) {
            ModSoundManager.playCardSliding()
        }

        // Online games start observing remote changes, which arrive in eventualGameDidChange. A
        // game that is still suspended immediately asks the opponents to resume and blocks input
        // while waiting.
        if (GameManager.getEventualGame()?.infos?.isOnlineGame == true) {
            startObservingEventualGameChanges(this)


            if (GameManager.game.infos.gameIsSuspended) {
                askOnlineOpponentsToResumeSuspendedGameAndWait()
            }

        }
    }

    override fun onStart() {
        super.onStart()
        RemoteEventLogger.logEvent("GameFragment.onStart()")
        ModAdvertisements.preloadAdsAtGameStartIfNecessary()
        // The flag is cleared before returning, so only this one start skips rendering.
        if (disableViewDidAppearRenderingWhileStartingNextMatchOfAScoreGame) {
            disableViewDidAppearRenderingWhileStartingNextMatchOfAScoreGame = false
            return
        }
        // Renders 300 ms later on the main looper; a new game then proceeds from buildingModel.
        Handler(Looper.getMainLooper()).postDelayed({
            GameCardsRenderer.eventualGameCardsRenderer?.render(GameFragmentOnStartAction)
        }, 300)
    }

    override fun onResume() {
        super.onResume()
        RemoteEventLogger.logEvent("GameFragment.onResume()")
        FragmentUtils.hideSystemUI(requireActivity().window)
        // The teardown does not return early, so the checks below still run; they find no game
        // once GameManager is destroyed.
        if (pleaseDismissMeImmediatelyAfterOpening) {
            destroyGameManagerAndDismiss { }
        }
        val eventualGame = GameManager.getEventualGame()
        // A score game paused between matches shows its scores panel again whenever the fragment
        // resumes.
        if (eventualGame?.infos?.status == playing) {
            if (eventualGame.infos.substatus == scoreMatchCompletedWaitingNextMatchStart) {
                showGameCompletedControllerIfNecessary()
            }
        }
        // Keep-screen-on is re-evaluated on each resume; onDestroy turns it off.
        MainActivity.getEventualActivity()
            ?.enableKeepScreenOnIfAnOnlineGameIsInProgressWithRealRemotePlayersOtherwiseDisableKeepScreenOn()
    }

    override fun onPause() {
        super.onPause()
        RemoteEventLogger.logEvent("GameFragment.onPause()")
    }

    /**
     * Removes the observer, stops an eventual resume wait's timeout, turns keep-screen-on off and
     * clears the static reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        RemoteEventLogger.logEvent("GameFragment.onDestroy()")
        unregisterForNotifications()
        askResumeFromSuspensionTimeoutTimer?.cancel()
        MainActivity.getEventualActivity()?.disableKeepScreenOn()
        weakGameFragment = null
    }

    /**
     * Each type is delivered to the same receiver, which dispatches on the intent action.
     */
    private fun registerForNotificationsIfNecessary() {
        NotificationCenter.addObserver(NotificationType.ONMDGameManagerGameModelUpdated, notificationObserver)
        NotificationCenter.addObserver(NotificationType.ONMDJokerSelectorDidOpen, notificationObserver)
        NotificationCenter.addObserver(NotificationType.ONMDJokerSelectorDidClose, notificationObserver)
        NotificationCenter.addObserver(NotificationType.ONMDGameManagerSouthPlayerTimeoutChanged, notificationObserver)
        NotificationCenter.addObserver(
            NotificationType.ONMOnlineMatch2Manager_FreezedPleaseTryToReloadCurrentMatch,
            notificationObserver
        )
    }

    private fun unregisterForNotifications() {
        NotificationCenter.removeObserver(notificationObserver)
    }

    private fun initializeGameCardsRenderer(game: CGame) {
        GameCardsRenderer.setup(binding, game)
    }

    private fun destroyGameCardsRenderer() {
        GameCardsRenderer.destroy()
    }

    /**
     * Clears the backgrounds of the layered container views so the game field color shows through.
     * The two counter labels get white text on black at alpha 124 of 255, which is about half
     * transparent.
     */
    private fun configureViewsBackground(fragment: GameFragment) {
        fragment.binding.gameScrollView.setBackgroundColor(Color.TRANSPARENT)
        fragment.binding.dragCardsView.setBackgroundColor(Color.TRANSPARENT)
        fragment.binding.opponentsHandsView.setBackgroundColor(Color.TRANSPARENT)
        fragment.binding.smallStocksView.setBackgroundColor(Color.TRANSPARENT)
        fragment.binding.playerLabelsView.setBackgroundColor(Color.TRANSPARENT)
        fragment.binding.stockAndDiscardPileView.setBackgroundColor(Color.TRANSPARENT)
        fragment.binding.southPlayerHandView.setBackgroundColor(Color.TRANSPARENT)
        fragment.binding.buttonsView.setBackgroundColor(Color.TRANSPARENT)

        val color = Color.argb(124, 0, 0, 0)
        fragment.binding.discardPileScrollerCardsCounterLabel.setBackgroundColor(color)
        fragment.binding.discardPileScrollerCardsCounterLabel.setTextColor(Color.WHITE)
        fragment.binding.stockViewCardsCounterLabel.setBackgroundColor(color)
        fragment.binding.stockViewCardsCounterLabel.setTextColor(Color.WHITE)

        // Each counter label is as wide as a pile card. The stock label's bottom margin is 12 dp
        // plus one card height, so it sits above the card: at density 3.0 with a 150 px card the
        // margin is 36 + 150 = 186 px.
        fragment.binding.stockViewCardsCounterLabel.layoutParams!!.width =
            CardViewMetrics.smallStockAndStockAndDiscardPiledCardWidth
        (fragment.binding.stockViewCardsCounterLabel.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
            (12 * CardViewMetrics.density).toInt() + CardViewMetrics.smallStockAndStockAndDiscardPiledCardHeight
        fragment.binding.discardPileScrollerCardsCounterLabel.layoutParams!!.width =
            CardViewMetrics.smallStockAndStockAndDiscardPiledCardWidth
    }

    private fun turnOffAccessoryImages(fragment: GameFragment) {
        fragment.binding.stockAccessoryView.visibility = View.INVISIBLE
        fragment.binding.discardPileAccessoryView.visibility = View.INVISIBLE
    }

    private fun turnOnAccessoryImages(fragment: GameFragment, resName: String) {
        fragment.binding.stockAccessoryView.visibility = View.VISIBLE
        fragment.binding.discardPileAccessoryView.visibility = View.VISIBLE
        fragment.binding.stockAccessoryView.setImageDrawable(drawable(resName))
        fragment.binding.discardPileAccessoryView.setImageDrawable(drawable(resName))
    }

    /**
     * The four date checks run in order and the first match wins, so at most one seasonal image is
     * used. The same image goes on both the stock and the discard pile.
     */
    private fun configureAccessoryViews(fragment: GameFragment) {
        val date = Date()
        if (isEasterTime(date)) {
            turnOnAccessoryImages(fragment, "accessoryrabbit")
        } else {
            if (isFerragostoTime(date)) {
                turnOnAccessoryImages(fragment, "accessorysun")
            } else {
                if (isHalloweenTime(date)) {
                    turnOnAccessoryImages(fragment, "accessorypumpkin")
                } else {
                    if (isChristmasTime(date)) {
                        turnOnAccessoryImages(fragment, "accessorysantaklaushat")
                    } else {
                        turnOffAccessoryImages(fragment)
                    }
                }
            }
        }
    }

    private fun applyGameFragmentConfigurationsCommonToAllGames() {
        configureViewsBackground(this)
        configureAccessoryViews(this)

        // These debug constants hide the player labels and show or hide the timeline controls.
        // GONE keeps the hidden controls out of the layout.
        if (ModConstants.debugForceCardsAlwaysUncovered) {
            _binding?.playerLabelsView?.visibility = View.INVISIBLE
        }
        if (ModConstants.debugShowGameTimelineHistoryControls) {
            _binding?.timelineHistoryControls?.visibility = View.VISIBLE
            refreshGameTimelineHistoryControlsIfNecessary()
        } else {
            _binding?.timelineHistoryControls?.visibility = View.GONE
        }
    }

    private fun applyGameFragmentConfigurationsForCurrentGame() {
        // Reading these Settings values can throw NullPointerException. The catch then derives the
        // same four flags from CurrGame: a discard pile for every game but Machiavelli, small
        // stocks only in Burraco Italiano, and teams in Burraco Italiano or Pinnacola.
        try {
            binding.discardPile.visibility = if (Settings.hasDiscardPile) View.VISIBLE else View.INVISIBLE
            binding.discardPileAccessoryView.visibility = if (Settings.hasDiscardPile) View.VISIBLE else View.INVISIBLE
            binding.smallStocksView.visibility = if (Settings.hasSmallStocks) View.VISIBLE else View.INVISIBLE
            binding.verticalTeamSeparator.visibility = if (Settings.hasTeams) View.VISIBLE else View.INVISIBLE
        } catch (e: NullPointerException) {
            val hasDiscardPile = !CurrGame.isMachiavelli()
            val isBurraco = CurrGame.isBurracoItaliano()
            val isTeams = CurrGame.isBurracoItaliano() || CurrGame.isPinnacola()
            binding.discardPile.visibility = if (hasDiscardPile) View.VISIBLE else View.INVISIBLE
            binding.discardPileAccessoryView.visibility = if (hasDiscardPile) View.VISIBLE else View.INVISIBLE
            binding.smallStocksView.visibility = if (isBurraco) View.VISIBLE else View.INVISIBLE
            binding.verticalTeamSeparator.visibility = if (isTeams) View.VISIBLE else View.INVISIBLE
        }
        // The stock and discard slots are 14 px larger than a pile card in each direction, as are
        // the counter labels. A 100 x 150 px card gives a 114 x 164 px slot.
        binding.stock.layoutParams!!.height = CardViewMetrics.smallStockAndStockAndDiscardPiledCardHeight + 14
        binding.stock.layoutParams!!.width = CardViewMetrics.smallStockAndStockAndDiscardPiledCardWidth + 14
        binding.stockViewCardsCounterLabel.width = CardViewMetrics.smallStockAndStockAndDiscardPiledCardWidth + 14
        binding.discardPile.layoutParams!!.height = CardViewMetrics.smallStockAndStockAndDiscardPiledCardHeight + 14
        binding.discardPile.layoutParams!!.width = CardViewMetrics.smallStockAndStockAndDiscardPiledCardWidth + 14
        binding.discardPileScrollerCardsCounterLabel.width =
            CardViewMetrics.smallStockAndStockAndDiscardPiledCardWidth + 14
        setupSouthPlayerHandLayout()
    }

    /**
     * Sizes the south hand to one card height. Unless the setting shows the whole card, a negative
     * bottom margin of a quarter card pushes the hand off the bottom edge: a 200 px card gives −50
     * px, with integer division.
     */
    fun setupSouthPlayerHandLayout() {
        binding.southPlayerHandView.layoutParams!!.height = CardViewMetrics.cardHeightInSouthHand
        (binding.southPlayerHandView.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
            if (Settings.showEntireHeightInSouthPlayerHand) 0 else -CardViewMetrics.cardHeightInSouthHand / 4
    }

    private fun showMenuButton(fragment: GameFragment) {
        fragment.binding.menuBtn.visibility = View.VISIBLE
    }

    private fun hideMenuButton(fragment: GameFragment) {
        fragment.binding.menuBtn.visibility = View.INVISIBLE
    }

    /**
     * The menu is shown only while a turn is in progress or the deck is being rebuilt from the
     * discard pile. Every other status, and a destroyed view, hides it.
     */
    private fun configureMenuButtonDependingOnGameStatus(
        fragment: GameFragment,
        infos: CGameInfos
    ) {
        // This flag, set in onDestroyView, overrides the game status, so no control reappears for
        // a game whose view is gone. The other configure methods start with the same check.
        if (infos.destroyViewCalledOnAndroidDevice) {
            hideMenuButton(fragment)
            return
        }
        when (infos.status) {
            unknown -> {
                hideMenuButton(fragment)
            }
            playing -> {
                when (infos.substatus) {
                    playerTurnInProgress, rebuildingDeckFromDiscardPile -> {
                        showMenuButton(fragment)
                        return
                    }
                    scoreGameStartingNextMatch, scoreMatchCompletedWaitingNextMatchStart -> {
                        hideMenuButton(fragment)
                        return
                    }
                    else -> {
                        hideMenuButton(fragment)
                        return
                    }
                }
            }
            suspended -> {
                hideMenuButton(fragment)
            }
            completed -> {
                hideMenuButton(fragment)
            }
            interrupting -> {
                hideMenuButton(fragment)
            }
            destroying -> {
                hideMenuButton(fragment)
            }
        }
    }

    private fun showHelpButton(fragment: GameFragment) {
        fragment.binding.helpBtn.visibility = View.VISIBLE
    }

    private fun hideHelpButton(fragment: GameFragment) {
        fragment.binding.helpBtn.visibility = View.INVISIBLE
    }

    /**
     * The help button follows the same rules as the menu button, but the setting that hides it is
     * checked first and wins over every status.
     */
    private fun configureHelpButtonDependingOnGameStatus(
        fragment: GameFragment,
        infos: CGameInfos
    ) {
        if (Settings.hideHelpButton) {
            hideHelpButton(fragment)
            return
        }
        if (infos.destroyViewCalledOnAndroidDevice) {
            hideHelpButton(fragment)
            return
        }
        when (infos.status) {
            unknown -> {
                hideHelpButton(fragment)
            }
            playing -> {
                when (infos.substatus) {
                    playerTurnInProgress, rebuildingDeckFromDiscardPile -> {
                        showHelpButton(fragment)
                        return
                    }
                    else -> {
                        hideHelpButton(fragment)
                        return
                    }
                }
            }
            suspended -> {
                hideHelpButton(fragment)
            }
            completed -> {
                hideHelpButton(fragment)
            }
            interrupting -> {
                hideHelpButton(fragment)
            }
            destroying -> {
                hideHelpButton(fragment)
            }
        }
    }

    private fun showSortButton(fragment: GameFragment) {
        fragment.binding.sortBtn.visibility = View.VISIBLE
    }

    private fun hideSortButton(fragment: GameFragment) {
        fragment.binding.sortBtn.visibility = View.INVISIBLE
    }

    /**
     * Beyond the menu rules, the sort button also needs a human south player, because sorting
     * always acts on the south hand.
     */
    private fun configureSortButtonDependingOnGameStatus(
        fragment: GameFragment,
        game: CGame,
        infos: CGameInfos
    ) {
        if (Settings.hideSortCardsButton) {
            hideSortButton(fragment)
            return
        }
        if (infos.destroyViewCalledOnAndroidDevice) {
            hideSortButton(fragment)
            return
        }
        when (infos.status) {
            unknown -> {
                hideSortButton(fragment)
            }
            playing -> {
                when (infos.substatus) {
                    playerTurnInProgress, rebuildingDeckFromDiscardPile -> {
                        if (game.getEventualSouthPlayer()
                                ?.isHuman == true
                        ) {
                            showSortButton(fragment)
                        } else {
                            hideSortButton(fragment)
                        }
                        return
                    }
                    else -> {
                        hideSortButton(fragment)
                        return
                    }
                }
            }
            suspended -> {
                hideSortButton(fragment)
            }
            completed -> {
                hideSortButton(fragment)
            }
            interrupting -> {
                hideSortButton(fragment)
            }
            destroying -> {
                hideSortButton(fragment)
            }
        }
    }

    private fun hideToggleMeldsCompressionButton(fragment: GameFragment) {
        fragment.binding.toggleDynamicVerticalMeldsLayoutBtn.visibility = View.INVISIBLE
    }

    private fun showToggleMeldsCompressionButton(fragment: GameFragment) {
        fragment.binding.toggleDynamicVerticalMeldsLayoutBtn.visibility = View.VISIBLE
    }

    /**
     * Shown only with a vertical meld layout and the setting allowing it. Even during a turn it
     * also needs at least one compressible meld on the field. The icon is refreshed before the
     * visibility decision, so it matches the current compression state when it appears.
     */
    private fun configureToggleMeldsCompressionButtonDependingOnGameStatus(
        fragment: GameFragment,
        infos: CGameInfos
    ) {
        if (infos.destroyViewCalledOnAndroidDevice) {
            hideToggleMeldsCompressionButton(fragment)
            return
        }
        if (!MeldsLayoutMetrics.verticalMeldOrientation() || Settings.hideCompressExpandMeldsButton) {
            hideToggleMeldsCompressionButton(fragment)
            return
        }
        when (infos.status) {
            unknown -> {
                hideToggleMeldsCompressionButton(fragment)
            }
            playing -> {
                when (infos.substatus) {
                    playerTurnInProgress, rebuildingDeckFromDiscardPile -> {
                        fragment.updateToggleMeldCompressionButtonIcon()
                        val renderer = GameCardsRenderer.eventualGameCardsRenderer
                        if (renderer?.isThereSomeCompressableMeldOnGameField() == true) {
                            showToggleMeldsCompressionButton(fragment)
                        } else {
                            hideToggleMeldsCompressionButton(fragment)
                        }
                    }
                    else -> {
                        hideToggleMeldsCompressionButton(fragment)
                    }
                }
            }
            suspended -> {
                hideToggleMeldsCompressionButton(fragment)
            }
            completed -> {
                hideToggleMeldsCompressionButton(fragment)
            }
            interrupting -> {
                hideToggleMeldsCompressionButton(fragment)
            }
            destroying -> {
                hideToggleMeldsCompressionButton(fragment)
            }
        }
    }

    private fun hideDoneButton(fragment: GameFragment) {
        fragment.binding.doneBtn.visibility = View.INVISIBLE
    }

    private fun showDoneButton(fragment: GameFragment) {
        fragment.binding.doneBtn.visibility = View.VISIBLE
    }

    /**
     * The done button appears only during a turn of a human player on this device, and never
     * outside playerTurnInProgress.
     */
    private fun configureDoneButtonDependingOnGameStatus(
        fragment: GameFragment,
        game: CGame,
        infos: CGameInfos
    ) {
        if (infos.destroyViewCalledOnAndroidDevice) {
            hideDoneButton(fragment)
            return
        }
        when (infos.status) {
            unknown -> {
                hideDoneButton(fragment)
            }
            playing -> {
                when (infos.substatus) {
                    playerTurnInProgress -> {
                        if (game.getEventualCurrentPlayer()?.isHumanPlayerOnThisDevice == true) {
                            // Games that allow passing without playing always show it. Games with
                            // a discard pile never do.
                            if (Settings.playerCanPassTurnWithoutPlaying
                            ) {
                                showDoneButton(fragment)
                            } else {
                                if (Settings.hasDiscardPile) {
                                    hideDoneButton(fragment)
                                } else {
                                    // Without a discard pile the turn's significant moves decide.
                                    // For example, [takeCardFromStock] or [takeCardFromStock,
                                    // passTurnToNextPlayer] hides it in a manipulation rummy game,
                                    // while any other list shows it. With no moves yet, it is
                                    // shown only when the stock is empty, since drawing is then
                                    // impossible.
                                    if (game.getCurrentPlayerTurn().significativeMoves.size > 0) {
                                        val moves: List<CPlayerMove> =
                                            game.getCurrentPlayerTurn().significativeMoves
                                        // && binds tighter than ||, so the parentheses group the
                                        // two move-list patterns before they are combined with the
                                        // game-type check.
                                        if (Settings.isAManipulationRummyGame() && (moves.size == 1 && moves[0].type == takeCardFromStock || moves.size == 2 && moves[0].type == takeCardFromStock && moves[1].type == passTurnToNextPlayer)
                                        ) {
                                            hideDoneButton(fragment)
                                        } else {
                                            showDoneButton(fragment)
                                        }
                                    } else {
                                        if (game.pack.cards.size == 0) {
                                            showDoneButton(
                                                fragment
                                            )
                                        } else {
                                            hideDoneButton(
                                                fragment
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            hideDoneButton(fragment)
                        }
                    }
                    else -> {
                        hideDoneButton(fragment)
                    }
                }
            }
            suspended -> {
                hideDoneButton(fragment)
            }
            completed -> {
                hideDoneButton(fragment)
            }
            interrupting -> {
                hideDoneButton(fragment)
            }
            destroying -> {
                hideDoneButton(fragment)
            }
        }
    }

    private fun hideUndoButton(fragment: GameFragment) {
        fragment.binding.undoBtn.visibility = View.INVISIBLE
    }

    private fun showUndoButton(fragment: GameFragment) {
        fragment.binding.undoBtn.visibility = View.VISIBLE
    }

    /**
     * During a turn, visibility follows GameManager.isUndoPossible(). Every other status hides the
     * button.
     */
    private fun configureUndoButtonDependingOnGameStatus(
        fragment: GameFragment,
        infos: CGameInfos
    ) {
        if (infos.destroyViewCalledOnAndroidDevice) {
            hideUndoButton(fragment)
            return
        }
        when (infos.status) {
            unknown -> {
                hideUndoButton(fragment)
            }
            playing -> {
                when (infos.substatus) {
                    playerTurnInProgress -> {
                        if (GameManager.isUndoPossible()) {
                            showUndoButton(fragment)
                        } else {
                            hideUndoButton(fragment)
                        }
                        return
                    }
                    else -> {
                        hideUndoButton(fragment)
                        return
                    }
                }
            }
            suspended -> {
                hideUndoButton(fragment)
            }
            completed -> {
                hideUndoButton(fragment)
            }
            interrupting -> {
                hideUndoButton(fragment)
            }
            destroying -> {
                hideUndoButton(fragment)
            }
        }
    }

    private fun hideTimeoutProgressView(fragment: GameFragment) {
        fragment.binding.timeoutProgressView.visibility = View.INVISIBLE
    }

    private fun showTimeoutProgressView(fragment: GameFragment) {
        fragment.binding.timeoutProgressView.visibility = View.VISIBLE
    }

    /**
     * The countdown bar appears only in online games, on this device's human turn, when at least
     * one non-current player is not an automa.
     */
    private fun configureTimeoutProgressViewDependingOnGameStatus(
        fragment: GameFragment,
        game: CGame,
        infos: CGameInfos
    ) {
        if (infos.destroyViewCalledOnAndroidDevice) {
            hideTimeoutProgressView(fragment)
            return
        }
        when (infos.status) {
            unknown -> {
                hideTimeoutProgressView(fragment)
            }
            playing -> {
                when (infos.substatus) {
                    playerTurnInProgress -> {
                        if (game.infos.isOnlineGame) {
                            if (game.getEventualCurrentPlayer()?.isHumanPlayerOnThisDevice == true && !game.nonCurrentPlayersAreAllAutomas) {
                                // Progress is reset to 0 only when the bar goes from hidden to
                                // visible. Repeated refreshes during the same turn keep the
                                // progress set by the timeout notifications.
                                if (fragment.binding.timeoutProgressView.visibility == View.INVISIBLE) {
                                    fragment.binding.timeoutProgressView.progress = 0
                                    showTimeoutProgressView(fragment)
                                }
                            } else {
                                hideTimeoutProgressView(fragment)
                            }
                        } else {
                            hideTimeoutProgressView(fragment)
                        }
                        return
                    }
                    else -> {
                        hideTimeoutProgressView(fragment)
                        return
                    }
                }
            }
            suspended -> {
                hideTimeoutProgressView(fragment)
            }
            completed -> {
                hideTimeoutProgressView(fragment)
            }
            interrupting -> {
                hideTimeoutProgressView(fragment)
            }
            destroying -> {
                hideTimeoutProgressView(fragment)
            }
        }
    }

    private fun showAccessoryAndBackground(fragment: GameFragment) {
        fragment.binding.stockAccessoryView.alpha = 1F
        fragment.binding.discardPileAccessoryView.alpha = 1F
        fragment.binding.stock.setBackgroundResource(R.drawable.small_rounded_background_shape)
        fragment.binding.discardPile.setBackgroundResource(R.drawable.small_rounded_background_shape)
    }

    private fun hideAccessoryAndBackgrounds(fragment: GameFragment) {
        fragment.binding.stockAccessoryView.alpha = 0F
        fragment.binding.discardPileAccessoryView.alpha = 0F
        fragment.binding.stock.background = null
        fragment.binding.discardPile.background = null
    }

    /**
     * The stock and discard placeholders keep their rounded background and accessory image while
     * cards are dealt, during turns, between score matches and after completion. Otherwise they
     * are cleared.
     */
    private fun configureStockAndDiscardPileBackgroundDependingOnGameStatus(
        fragment: GameFragment,
        infos: CGameInfos
    ) {
        if (infos.destroyViewCalledOnAndroidDevice) {
            hideAccessoryAndBackgrounds(fragment)
            return
        }
        when (infos.status) {
            playing -> {
                when (infos.substatus) {
                    playerTurnInProgress, rebuildingDeckFromDiscardPile, scoreMatchCompletedWaitingNextMatchStart, creatingStock, creatingEventualDiscardPile -> {
                        showAccessoryAndBackground(fragment)
                    }
                    else -> {
                        hideAccessoryAndBackgrounds(fragment)
                    }
                }
            }
            completed -> {
                showAccessoryAndBackground(fragment)
            }
            else -> {
                hideAccessoryAndBackgrounds(fragment)
            }
        }
    }

    /**
     * Fades a view in, or starts a blink when blink is true. A visible view at full alpha is left
     * alone, and so is a visible view whose tag already holds a blink animator. An INVISIBLE view
     * is made VISIBLE at alpha 0 before animating; a GONE view keeps its visibility.
     */
    private fun showIfNecessary(view: View, blink: Boolean = false) {
        if (view.visibility == View.VISIBLE) {
            if (!blink) {
                if (view.alpha == 1F) {
                    return
                }
            } else {
                if (view.tag != null) {
                    return
                }
            }
        }
        if (view.visibility == View.INVISIBLE) {
            view.visibility = View.VISIBLE
            view.alpha = 0F
        }
        if (!blink) {
            val anim: Animator
            anim =
                AnimatorInflater.loadAnimator(App.context, R.animator.animate_alpha_to_one)
            anim.setTarget(view)
            anim.start()
        } else {
            val anim: Animator
            anim =
                AnimatorInflater.loadAnimator(App.context, R.animator.animate_blink_alpha)
            anim.setTarget(view)
            anim.start()
            // The tag stores the running blink animator. It marks the view as blinking for the
            // check above and lets hideIfNecessary cancel the blink.
            view.tag = anim
        }
    }

    /**
     * Hidden and gone views are skipped. A blinking view has its animator cancelled, its tag
     * cleared and its alpha set to 0 at once. Otherwise a view that is not already transparent
     * fades to zero.
     */
    private fun hideIfNecessary(view: View) {
        if (view.visibility == View.INVISIBLE) {
            return
        }
        if (view.visibility == View.GONE) {
            return
        }
        if (view.tag != null) {
            val tag: Any = view.tag
            if (tag is ObjectAnimator) {
                val anim: ObjectAnimator = tag
                anim.cancel()
                view.tag = null
                view.alpha = 0F
                return
            }
        }
        if (view.alpha == 0F) {
            return
        }
        if (view.visibility == View.INVISIBLE) {
            view.visibility = View.VISIBLE
            view.alpha = 1F
        }
        // The fade changes alpha only and the view stays VISIBLE, so a later showIfNecessary sees
        // alpha below 1 and fades it back in.
        val anim =
            AnimatorInflater.loadAnimator(App.context, R.animator.animate_alpha_to_zero)
        anim.setTarget(view)
        anim.start()
    }

    /**
     * Shadows cover every seated player except the current one during a turn, so the player whose
     * turn it is stands out. An empty seat (null player), a game not in progress or disabled
     * shadows hide the view.
     */
    private fun configurePlayerShadow(
        infos: CGameInfos,
        game: CGame,
        view: ShadowView,
        player: CPlayer?
    ) {
        if (!Settings.shadowsEnabled) {
            hideIfNecessary(view)
            return
        }
        if (!infos.gameIsInProgress) {
            hideIfNecessary(view)
        } else {
            when (player) {
                null -> {
                    hideIfNecessary(view)
                }
                else -> {
                    when (infos.substatus) {
                        playerTurnInProgress -> {
                            when (player) {
                                game.getEventualCurrentPlayer() -> {
                                    hideIfNecessary(view)
                                }
                                else -> {
                                    showIfNecessary(view)
                                }
                            }
                        }
                        else -> {
                            hideIfNecessary(view)
                        }
                    }
                }
            }
        }
    }


    private fun configurePlayersShadowsDependingOnGameStatus(
        fragment: GameFragment,
        game: CGame,
        infos: CGameInfos
    ) {
        val southShadowView = fragment.binding.southShadowView
        configurePlayerShadow(infos, game, southShadowView, game.getEventualSouthPlayer())
        val eastShadowView = fragment.binding.eastShadowView
        configurePlayerShadow(infos, game, eastShadowView, game.getEventualEastPlayer())
        val westShadowView = fragment.binding.westShadowView
        configurePlayerShadow(infos, game, westShadowView, game.getEventualWestPlayer())
        val northShadowView = fragment.binding.northShadowView
        configurePlayerShadow(infos, game, northShadowView, game.getEventualNorthPlayer())
    }

    /**
     * The mirror of configurePlayerShadow: only the current player's highlight is shown, and it
     * blinks rather than fading in.
     */
    private fun configurePlayerHighlight(
        infos: CGameInfos,
        game: CGame,
        view: HighlightView,
        player: CPlayer?
    ) {
        if (!Settings.highlightsEnabled) {
            hideIfNecessary(view)
            return
        }
        if (!infos.gameIsInProgress) {
            hideIfNecessary(view)
        } else {
            when (player) {
                null -> {
                    hideIfNecessary(view)
                }
                else -> {
                    when (infos.substatus) {
                        playerTurnInProgress -> {
                            when (player) {
                                game.getEventualCurrentPlayer() -> {
                                    showIfNecessary(view, true)
                                }
                                else -> {
                                    hideIfNecessary(view)
                                }
                            }
                        }
                        else -> {
                            hideIfNecessary(view)
                        }
                    }
                }
            }
        }
    }


    private fun configurePlayersHighlightsDependingOnGameStatus(
        fragment: GameFragment,
        game: CGame,
        infos: CGameInfos
    ) {
        val southHighlightView = fragment.binding.southHighlightView
        configurePlayerHighlight(infos, game, southHighlightView, game.getEventualSouthPlayer())
        val eastHighlightView = fragment.binding.eastHighlightView
        configurePlayerHighlight(infos, game, eastHighlightView, game.getEventualEastPlayer())
        val westHighlightView = fragment.binding.westHighlightView
        configurePlayerHighlight(infos, game, westHighlightView, game.getEventualWestPlayer())
        val northHighlightView = fragment.binding.northHighlightView
        configurePlayerHighlight(infos, game, northHighlightView, game.getEventualNorthPlayer())
    }

    private fun showCardsCounterLabels(fragment: GameFragment) {
        fragment.binding.stockViewCardsCounterLabel.visibility = View.VISIBLE
        fragment.binding.discardPileScrollerCardsCounterLabel.visibility =
            if (Settings.hasDiscardPile) View.VISIBLE else View.INVISIBLE
    }

    private fun hideCardsCounterLabels(fragment: GameFragment) {
        fragment.binding.stockViewCardsCounterLabel.visibility = View.INVISIBLE
        fragment.binding.discardPileScrollerCardsCounterLabel.visibility = View.INVISIBLE
    }

    /**
     * During a turn, and only when the setting asks for it, the labels show the number of cards
     * left in the stock and in the discard pile. The discard count stays hidden in games without a
     * discard pile.
     */
    private fun refreshCardsCounterLabels(fragment: GameFragment, game: CGame, infos: CGameInfos) {
        if (Settings.showCardsCounterOnDeckAndDiscardPile) {
            when (infos.status) {
                playing -> {
                    when (infos.substatus) {
                        playerTurnInProgress -> {
                            showCardsCounterLabels(fragment)
                            fragment.binding.stockViewCardsCounterLabel.text =
                                "${game.pack.cards.size}"
                            fragment.binding.discardPileScrollerCardsCounterLabel.text =
                                "${game.discardPile.cards.size}"
                        }
                        else -> {
                            hideCardsCounterLabels(fragment)
                        }
                    }
                }
                else -> {
                    hideCardsCounterLabels(fragment)
                }
            }
        } else {
            hideCardsCounterLabels(fragment)
        }
    }

    /**
     * With no game this does nothing. Otherwise it recomputes every status-dependent control from
     * one snapshot of the game and its infos. Each step is independent, so the order only affects
     * which views are touched first.
     */
    private fun applyGameFragmentConfigurationsForCurrentGameStatus() {
        val game = GameManager.getEventualGame() ?: return
        val infos = game.infos

        configureHelpButtonDependingOnGameStatus(this, infos)
        configureMenuButtonDependingOnGameStatus(this, infos)
        configureSortButtonDependingOnGameStatus(this, game, infos)
        configureToggleMeldsCompressionButtonDependingOnGameStatus(this, infos)
        configureDoneButtonDependingOnGameStatus(this, game, infos)
        configureUndoButtonDependingOnGameStatus(this, infos)
        configureTimeoutProgressViewDependingOnGameStatus(this, game, infos)
        configureStockAndDiscardPileBackgroundDependingOnGameStatus(this, infos)
        configurePlayersShadowsDependingOnGameStatus(this, game, infos)
        configurePlayersHighlightsDependingOnGameStatus(this, game, infos)
        refreshCardsCounterLabels(this, game, infos)
    }

    fun setNeedsSouthUpdateConstraintsHandSouthHandRefresh() {
        setupSouthPlayerHandLayout()
    }

    /**
     * Night mode keeps the layout's own color. Only the five listed names change the game field;
     * any other value leaves it as inflated.
     */
    fun applyGameFieldColorIfForcedFromSettings() {
        if (App.isInNightMode()) return
        when (Settings.gameFieldColor) {
            "purple" -> {
                binding.gameField
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            App.context,
                            R.color.pinn_game_color
                        )
                    )
            }
            "poker green" -> {
                binding.gameField
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            App.context,
                            R.color.poker_green_game_color
                        )
                    )
            }
            "red" -> {
                binding.gameField
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            App.context,
                            R.color.brit_game_color
                        )
                    )
            }
            "blue" -> {
                binding.gameField
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            App.context,
                            R.color.mach_and_rami_game_color
                        )
                    )
            }
            "green" -> {
                binding.gameField
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            App.context,
                            R.color.sc40_game_color
                        )
                    )
            }
        }
    }

    fun setupResumingFromSuspensionView() {
        hideResumingFromSuspensionView()
    }

    fun hideResumingFromSuspensionView() {
        binding.resumingFromSuspensionView.visibility = View.INVISIBLE
    }

    /**
     * Sets only the message and the progress view. Callers make the surrounding
     * resumingFromSuspensionView visible themselves.
     */
    fun showResumingFromSuspensionProgressView(message: String) {
        binding.resumingFromSuspensionMessageLabel.text = message
        binding.resumingFromSuspensionProgressView.visibility = View.VISIBLE
    }

    /**
     * The banner is sized from the current width of the game layout.
     */
    protected fun showOrHideBannerAdIfPossibleAndNecessary() {
        ModAdvertisements.showOrHideBannerAdIfPossibleAndNecessary(true,
            requireContext(),
            requireActivity(),
            binding.gameLayout.width.toFloat(),
            binding.bannerAdsLayout,
            bannerAdCompletion)
    }

    /**
     * Unforced, the panel appears only on the app's first startup, once per fragment, and before
     * any game was completed in this run. Forced, it skips those checks. In both cases an already
     * visible panel or a detached fragment returns early. While it is open, menu and help are
     * disabled.
     */
    internal fun showSimpleOnboardingIfNecessary(force: Boolean = false) {
        if (activity == null) {
            return
        }
        if (binding.simpleOnBoardingView.visibility == View.VISIBLE) {
            return
        }
        if (!force) {
            if (!ModAppStartupsCounter.isFirstStartup) {
                return
            }
            if (simpleOnboardingViewAlreadyShownOnce) {
                return
            }
            if (ModCurrentAppExecutionTransientStatsCollector.getCompletedGamesCounter() > 0) {
                return
            }
        }
        binding.simpleOnBoardingView.visibility = View.VISIBLE
        binding.simpleOnBoardingView.bringToFront()
        simpleOnboardingViewAlreadyShownOnce = true
        binding.menuBtn.isEnabled = false
        binding.helpBtn.isEnabled = false
    }

    internal fun showSecondaryMenu() {
        if (activity == null) {
            return
        }
        val frag = SecondaryMenuFragment()
        frag.dialogCloseListener = this
        DialogManager.show(requireActivity(), frag, "secondaryMenuDialog")
    }

    /**
     * The delay flag is cleared first, even when a guard then returns, so a pending leaderboard
     * message is no longer held back. Open alerts are closed before any guard runs.
     */
    private fun showEndMatchAndScoresController() {
        delayLeaderboardUpdatedMessageWhileWaitingToPresentEndGameAndScoresPanel = false
        AlertWrapper.closeEventualShownAlert()
        if (EndGameAndScores.dismissed) {
            return
        }
        if (EndGameAndScores.isCurrentlyOnScreen()) {
            return
        }
        if (EndGameAndScores.prepareForOpeningFailed()) {
            return
        }
        if (activity == null) {
            return
        }
        // Any controllers presented over the game are dismissed first. The scores dialog is shown
        // in that completion.
        ViewControllersDismissers.dismissEventualViewControllersPresentedInFrontOfGameViewController(
            {
                val frag = EndGameAndScores()
                frag.dialogCloseListener = this
                DialogManager.show(requireActivity(), frag, "endGameAndScoreDialog", true)
            })
    }

    /**
     * Shows the scores panel at once when iPadEquivalentElseSmaller() holds, when this device's
     * player won the game or the turn, or when delayApplied is true. Otherwise it posts the panel
     * delayMillis milliseconds later on the main looper.
     */
    internal fun deviceDependentShowEndMatchAndScoresController(
        fragment: GameFragment,
        game: CGame,
        delayMillis: Long,
        delayApplied: Boolean = false
    ) {
        var showingImmediate = false

        if (iPadEquivalentElseSmaller() || game.isThisDevicePlayerTheGameWinner || game.isThisDevicePlayerTheTurnWinner || delayApplied) {
            showingImmediate = true
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                fragment.showEndMatchAndScoresController()
            }, delayMillis)
        }
        if (showingImmediate) {
            fragment.showEndMatchAndScoresController()
        }
    }

    /**
     * The delay defaults to 3000 ms. It is 0 when the caller asks for the scores of a running
     * score game, and 500 ms when this device's player won the game or the turn.
     */
    fun showGameCompletedControllerIfNecessary(showScoreOfScoreGameInProgress: Boolean = false) {
        if (GameManager.getEventualGame() == null) {
            return
        }

        if (EndGameAndScores.isCurrentlyOnScreen()) {
            return
        }
        val game = GameManager.game
        val infos = game.infos

        var delay: Long = 3000
        if (showScoreOfScoreGameInProgress) {
            delay = 0
        } else {
            if (game.isThisDevicePlayerTheGameWinner
                || game.isThisDevicePlayerTheTurnWinner
            ) {
                delay = 500
            }
        }
        // The patch flag lets a completed game schedule its end sequence only once, however many
        // model updates arrive. The panel is posted after the delay with delayApplied true, so
        // deviceDependentShowEndMatchAndScoresController then shows it without waiting again.
        if (!game.patch_completedStatusAtGameEndAlreadyProcessed && infos.status == completed) {
            game.patch_completedStatusAtGameEndAlreadyProcessed = true
            delayLeaderboardUpdatedMessageWhileWaitingToPresentEndGameAndScoresPanel = true
            Handler(Looper.getMainLooper()).postDelayed({
                        endIgnoringInteractionEventsIfNecessary()
                        showEventualRewardedOrInterstitialAdsAndScoresController(game,
                            delay,
                            this,
                            true)
                    },
                    delay)
        } else if (infos.status == playing && infos.substatus == scoreMatchCompletedWaitingNextMatchStart) {

            // Between matches of a score game, a winner on this device sees the panel at once. A
            // loser on a smaller-than-iPad-equivalent device waits the full 3000 ms.
            deviceDependentShowEndMatchAndScoresController(this, game, delay, false)
        } else if (showScoreOfScoreGameInProgress) {
            // Forced display applies only to a score game that is still playing.
            if (infos.status == playing && infos.type == CGameType.score) {

                deviceDependentShowEndMatchAndScoresController(this, game, delay, false)
            }
        }
    }

    private fun showEventualRewardedOrInterstitialAdsAndScoresController(
        game: CGame,
        delayMillis: Long,
        fragment: GameFragment,
        delayApplied: Boolean = false
    ) {
        ViewControllersDismissers.dismissEventualViewControllersPresentedInFrontOfGameViewController(
                ShowEventualRewardedOrInterstitialAdsAndScoresController(game, delayMillis, delayApplied, fragment))
    }

    fun askToAbandonCurrentGameInProgress() {
        interruptGameIfPlayerConfirms()
    }

    fun matchOfScoreGameCompletedProceedToNextMatch() {
        GameManager.startNextMatchOfAScoreGame()
    }

    /**
     * The cards are gathered into the pack and the model is set to destroying before the teardown.
     * The leaderboards action runs after the fragment has been popped.
     */
    fun gameCompletedGoBackToMainMenuAndShowLeaderboards() {
        GameManager.moveAllCardsToPackAndSetModelInStatusDestroying {
            destroyGameManagerAndDismiss(GameFragmentCompletedOpenLeaderboardsAction)
        }
    }

    /**
     * With no game, or a game not in playing status, the fragment is dismissed at once without
     * asking.
     */
    fun interruptGameIfPlayerConfirms() {

        val eventualGame = GameManager.getEventualGame()
        if (eventualGame == null) {
            destroyGameManagerAndDismiss()
            return
        }
        if (eventualGame.infos.status != playing) {
            destroyGameManagerAndDismiss()
            return
        }
        val message: String =
            if (eventualGame.infos.mode == CGameMode.online) {
                localized(R.string.alert_StopGame_MessageOnline)
            } else {
                localized(R.string.alert_StopGame_MessageOffline)
            }
        val pauseTitle: String =
            if (eventualGame.infos.mode == CGameMode.online) {
                localized(R.string.alert_StopGame_PauseOnlineBtn)
            } else {
                localized(R.string.alert_StopGame_PauseOfflineBtn)
            }
        val action = suspendButtonHandler(eventualGame)
        // The alert offers three choices: stop, which runs GameFragmentInterruptConfirmedAction;
        // pause, which suspends through suspendGame; and cancel. Online and offline games show
        // different message and pause texts.
        AlertWrapper.showAlert(
            localized(R.string.alert_StopGame_Title),
            message, localized(R.string.alert_StopGame_StopBtn), GameFragmentInterruptConfirmedAction(eventualGame),
            pauseTitle, action, null, {},
            localized(R.string.alert_StopGame_CancelBtn), cancelStopAction(eventualGame))
    }

    /**
     * Only a game in progress can be suspended. In any other state the call does nothing.
     */
    fun suspendCurrentGameIfPossible() {
        val eventualGame = GameManager.getEventualGame() ?: return
        if (eventualGame.infos.gameIsInProgress) {
            suspendGame(eventualGame)
        }
    }

    /**
     * Online, a proposal repeated for the same remote match within 60 seconds is refused with an
     * error. For example, a request at t + 45000 ms after the last one is refused, while one at t
     * + 61000 ms, or for another match, goes through. Offline, the game is suspended and the
     * fragment dismissed in the completion.
     */
    internal fun suspendGame(game: CGame) {
        if (game.infos.mode == CGameMode.online) {
            if (this.lastSuspensionRequestTime != null && this.lastSuspensionRequestRemoteMatchID != null) {
                val now = Date().time
                if (now - this.lastSuspensionRequestTime!! < 60000) {
                    if (this.lastSuspensionRequestRemoteMatchID == GameManager.getEventualGame()
                            ?.remoteMatchID
                    ) {
                        ErrorAlert.show(localized(R.string.onlineGameWaintOneMinuteBeforeRequestingNewSuspension))
                        return
                    }
                }
            }
            // The time and match ID are recorded before the proposal is sent, so the throttle
            // counts from the attempt, whatever the opponents answer.
            this.lastSuspensionRequestRemoteMatchID = GameManager.getEventualGame()?.remoteMatchID
            this.lastSuspensionRequestTime = Date().time
            GameManager.proposeOnlineGameSuspension(ShowSuspensionOpponentsAlert)
        } else {
            GameManager.suspendGame {
                destroyGameManagerAndDismiss()
            }
        }
    }

    /**
     * Marking the game lets the configure methods hide every control if a refresh arrives after
     * the view is gone. The renderer is destroyed with the view, and the button references are
     * dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        GameManager.getEventualGame()?.destroyViewCalledOnAndroidDevice = true
        destroyGameCardsRenderer()
        menuBtn = null
        doneBtn = null
        undoBtn = null
        compressExpandMeldsBtn = null
        sortBtn = null
        helpBtn = null
    }

    /**
     * Teardown happens before navigation. findNavController throws IllegalStateException when no
     * NavController is reachable; that case is swallowed, so the completion still runs.
     */
    fun destroyGameManagerAndDismiss(completion: () -> Unit = destroyDismissCompletion) {
        essentialDestroyWithoutDismiss()
        try {
            findNavController().popBackStack()
        } catch (e: IllegalStateException) {
        }
        completion()
    }

    /**
     * Stops the soundtrack, destroys GameManager and the renderer, then clears the static
     * reference, so static callers no longer reach this fragment.
     */
    private fun essentialDestroyWithoutDismiss() {

        ModSoundManager.stopPlayingEventualSoundtrack()
        GameManager.destroy()
        GameCardsRenderer.destroy()
        GameFragment.weakGameFragment = null
    }

    /**
     * The callback is tied to this fragment's lifecycle and enabled, so it always takes the back
     * press. Back only asks to abandon when a game is in progress; otherwise the press is consumed
     * and nothing happens.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                GameManager.getEventualGame()?.let {
                    if (it.infos.gameIsInProgress) {
                        askToAbandonCurrentGameInProgress()
                    }
                }
            }
        })
    }

    fun openSettings() {
        val frag = SettingsSectionItemFragment()
        frag.setDialogCloseListener(this)
        DialogManager.show(requireActivity(), frag, "SettingsSectionItemFragment")
    }

    /**
     * The dialog opens only after a Google Play Games login succeeds and only if the fragment is
     * still attached.
     */
    fun openLeaderboards() {
        ModGooglePlayGames.askForLoginToGooglePlayGamesThenExecute(
            ModGooglePlayGames.Purpose.SHOW_LEADERBOARD,
            {
                if (activity == null) {
                    return@askForLoginToGooglePlayGamesThenExecute
                }
                val frag = LeaderboardsItemFragment()
                frag.setDialogCloseListener(this)
                DialogManager.show(requireActivity(), frag, "LeaderboardsItemFragment")
            },
            leaderboardsLoginCancelled)
    }

    /**
     * Registered while the fragment is being constructed, as registerForActivityResult requires. A
     * denied permission shows an error instead of the geo leaderboards.
     */
    private val requestGeoLeaderboardsPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                internalOpenGeoleaderboards()
            } else {
                ErrorAlert.show(localized(R.string.cannotShowGeoLeaderboardsMissingLocationAuthorization))
            }
        }

    /**
     * With fine location already granted the leaderboards open directly. Otherwise the permission
     * request is launched, and its result is handled by the launcher above.
     */
    fun openGeoLeaderboards() {

        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            internalOpenGeoleaderboards()
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestGeoLeaderboardsPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            } else {
                requestGeoLeaderboardsPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    private fun internalOpenGeoleaderboards() {
        ModGooglePlayGames.askForLoginToGooglePlayGamesThenExecute(
            ModGooglePlayGames.Purpose.SHOW_LEADERBOARD,
            {
                if (activity == null) {
                    return@askForLoginToGooglePlayGamesThenExecute
                }
                val frag = GeoLeaderboardsFragment()
                frag.setDialogCloseListener(this)
                DialogManager.show(requireActivity(), frag, "GeoLeaderboardsFragment")
            },
            geoLeaderboardsLoginCancelled)
    }

    fun openRulesAndSupport() {
        val frag = RulesAndSupportItemFragment()
        frag.dialogCloseListener = this
        activity?.let {
            DialogManager.show(requireActivity(), frag, "RulesAndSupportFragment")
        }
    }

    private fun askOnlineOpponentsToResumeSuspendedGameAndWait() {
        // Timer tasks run on the Timer's own thread, so the cancellation is posted to the main
        // looper, where views may be touched.
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    resumeCancelled(localized(R.string.oneOreMorePlayersRefusedToResumeGame))
                }
            }
        }
        askResumeFromSuspensionTimeoutTimer = Timer()
        askResumeFromSuspensionTimeoutTimer?.schedule(timerTask, 30000)
        // Input stays blocked and the waiting view covers the table until either the opponents
        // resume or the 30-second timeout calls resumeCancelled.
        beginIgnoringInteractionEventsIfNecessary()
        binding.resumingFromSuspensionView.visibility = View.VISIBLE
        showResumingFromSuspensionProgressView(localized(R.string.waitingForTheOtherPlayersToResumeTheGame))
        GameManager.askOnlineOpponentsToResumeSuspendedGame(askResumeCompletion)
    }

    /**
     * Ends a resume wait that failed. It stops the timeout, answers the suspension as accepted,
     * unblocks input and hides the waiting view. After the teardown the message is shown as an
     * error.
     */
    fun resumeCancelled(message: String) {
        askResumeFromSuspensionTimeoutTimer?.cancel()
        askResumeFromSuspensionTimeoutTimer = null
        GameManager.acceptOnlineGameSuspension(acceptSuspensionCompletion)
        endIgnoringInteractionEventsIfNecessary()
        binding.resumingFromSuspensionView.visibility = View.INVISIBLE

        destroyGameManagerAndDismiss(resumeCancelledDismissAction(message))
    }

    /**
     * Acts only while a resume wait is pending, so a resumption that arrives after the timeout, or
     * a second notification, does nothing. It then hides the waiting views, unblocks input and
     * re-renders the table.
     */
    private fun manageEventualStatusChangeFromSuspendedToPlaying() {
        if (askResumeFromSuspensionTimeoutTimer != null) {
            askResumeFromSuspensionTimeoutTimer?.cancel()
            askResumeFromSuspensionTimeoutTimer = null
            binding.resumingFromSuspensionView.visibility = View.INVISIBLE
            binding.resumingFromSuspensionProgressView.visibility = View.INVISIBLE
            endIgnoringInteractionEventsIfNecessary()
            GameCardsRenderer.eventualGameCardsRenderer?.render(GameFragmentSuspendedToPlayingAction)
        }
    }

    /**
     * Called for remote game changes. A suspending game dismisses the fragment; the flag passed on
     * tells whether any online player belongs to another device. The code below still runs on the
     * local game reference.
     */
    override fun eventualGameDidChange(caller: String) {
        val eventualGame = GameManager.getEventualGame() ?: return

        if (eventualGame.infos.gameIsSuspending) {
            val onlineGamePartiteIsNowSuspended = !eventualGame.areAllOnlinePlayersOwnedByThisDevice()
            destroyGameManagerAndDismiss(GameFragmentEventualGameChangedAlertAction(onlineGamePartiteIsNowSuspended))
        }
        if (eventualGame.infos.gameIsResumingFromSuspension) {
            manageEventualStatusChangeFromSuspendedToPlaying()
        }

        // Counts the players flagged askedToSuspend. A count of zero means no suspension request
        // is pending.
        var nonCurrentPlayersCouldBeInterestedInSuspending: MutableList<CPlayer> = ArrayList<CPlayer>()
        for (p in eventualGame.players) {
            if (p.askedToSuspend == true) {
                nonCurrentPlayersCouldBeInterestedInSuspending.add(p)
            }
        }
        val counterForNonCurrents = nonCurrentPlayersCouldBeInterestedInSuspending.size
        // The request alert is recognized by its title. If it is open and no player is flagged any
        // more, a player refused: the alert closes, the state returns to No and the refusal is
        // shown.
        if (AlertWrapper.isShowingAlert(localized(R.string.onlineGamePlayerSuspensionRequestTitle))) {

            if (counterForNonCurrents == 0) {
                AlertWrapper.closeEventualShownAlert()
                managingSuspensionStatus = ManagingSuspensionRequestStatus.No
                ErrorAlert.show(localized(R.string.oneOreMorePlayersRefusedToSuspendGame))
            }
        } else if (managingSuspensionStatus != ManagingSuspensionRequestStatus.No && counterForNonCurrents == 0) {
            // When this device has already answered and the flags are cleared, the state returns
            // to No, ready for the next request.
            managingSuspensionStatus = ManagingSuspensionRequestStatus.No
        } else {
            // The alert is raised only once per request: for a running game in which this device's
            // player is not suspended but is flagged askedToSuspend, while the state is still No.
            val currentPlayer = eventualGame.thisDevicePlayer
            if (!eventualGame.infos.gameIsSuspended && currentPlayer != null && (currentPlayer.suspended != true && currentPlayer.askedToSuspend == true)) {
                if (managingSuspensionStatus == ManagingSuspensionRequestStatus.No) {
                    managingSuspensionStatus = ManagingSuspensionRequestStatus.AlertShown
                    // The alias shown is that of the first player whose askedToSuspend is not
                    // true. When every player is flagged, "??" is shown.
                    val requestingPlayer = eventualGame.players.firstOrNull { it.askedToSuspend != true }
                    AlertWrapper.showAlert(localized(R.string.onlineGamePlayerSuspensionRequestTitle),
                        if (requestingPlayer != null) {
                            localized(R.string.onlineGamePalyerIsAskingForSuspension, requestingPlayer.alias)
                        } else {
                            localized(R.string.onlineGamePalyerIsAskingForSuspension, "??")
                        },
                        null,
                        {},
                        localized(R.string.onlineGamePlayerSuspendButton), {
                            // Accepting records AlertClosedWithAccept only in the completion of
                            // the accept call. Refusing records AlertClosedWithRefuse before the
                            // refusal is sent.
                            GameManager.acceptOnlineGameSuspension(acceptSuspensionAction(this))
                    },
                    null, {},
                    localized(R.string.onlineGameInviteRefuse), {
                        managingSuspensionStatus =
                            ManagingSuspensionRequestStatus.AlertClosedWithRefuse
                        GameManager.refuseOnlineGameSuspension(refuseSuspensionCompletion)
                    })
                }
            }
        }
    }

    override fun uniqueName(): String {
        return "GameFragment"
    }

    private fun debugGameTimelineHistoryLabelAndButtonEnabledRefresh() {
        enablePlusMinusButton()
        debugGameTimelineHistoryLabelRefresh()
    }

    /**
     * The stepper moves within minimumValue and maximumValue and remembers the value it leaves. At
     * value 3 with maximum 3, a tap changes nothing.
     */
    private fun increaseDebugGameTimelineHistoryStepper() {
        if (debugGameTimelineHistoryStepper!!.value < debugGameTimelineHistoryStepper!!.maximumValue) {
            debugGameTimelineHistoryStepper!!.previousStepperValue =
                debugGameTimelineHistoryStepper!!.value
            debugGameTimelineHistoryStepper!!.value = debugGameTimelineHistoryStepper!!.value + 1
            debugGameTimelineHistoryStepperChanged()
        }
    }

    private fun decreaseDebugGameTimelineHistoryStepper() {
        if (debugGameTimelineHistoryStepper!!.value > debugGameTimelineHistoryStepper!!.minimumValue) {
            debugGameTimelineHistoryStepper!!.previousStepperValue =
                debugGameTimelineHistoryStepper!!.value
            debugGameTimelineHistoryStepper!!.value = debugGameTimelineHistoryStepper!!.value - 1
            debugGameTimelineHistoryStepperChanged()
        }
    }

    /**
     * Each dialog opened from this fragment reports its closing here. System UI is hidden again
     * only while an activity window exists.
     */
    override fun handleDialogClose(dialog: DialogInterface?, closeParentToo: Boolean) {
        if (activity?.window != null) {
            FragmentUtils.hideSystemUI(requireActivity().window)
        }
    }

    /**
     * These fade the labels over 300 ms and are null-safe, so they do nothing once the binding is
     * gone.
     */
    fun hidePlayerLabels() {
        _binding?.playerLabelsView?.animate()?.alpha(0F)?.duration = 300
    }

    fun showPlayerLabels() {
        _binding?.playerLabelsView?.animate()?.alpha(1f)?.duration = 300

    }

    /**
     * The placeholder backgrounds switch instantly between alpha 0 and 255, while the accessory
     * images and counters fade over 300 ms. A background cleared by hideAccessoryAndBackgrounds is
     * null, so its line does nothing.
     */
    fun hideStockAndDiscardPilePlaceHolder() {
        _binding?.stock?.background?.alpha = 0
        _binding?.stockAccessoryView?.animate()?.alpha(0f)?.duration = 300

        _binding?.discardPile?.background?.alpha = 0
        _binding?.discardPileAccessoryView?.animate()?.alpha(0f)?.duration = 300

        _binding?.stockAndDiscardPileCounters?.animate()?.alpha(0f)?.duration = 300

    }

    fun showStockAndDiscardPilePlaceHolder() {
        _binding?.stock?.background?.alpha = 255
        _binding?.stockAccessoryView?.animate()?.alpha(1f)?.duration = 300

        _binding?.discardPile?.background?.alpha = 255
        _binding?.discardPileAccessoryView?.animate()?.alpha(1f)?.duration = 300

        _binding?.stockAndDiscardPileCounters?.animate()?.alpha(1f)?.duration = 300
    }

    /**
     * This receiver is not an inner class, so it holds no fragment reference. It reaches the live
     * fragment through the companion's weak reference and matches each intent action against
     * NotificationType names.
     */
    internal class NotificationsObserver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }

            // While the joker selector is open, all six game buttons are disabled. On close they
            // are all re-enabled, whatever their state was before.
            if (intent.action == NotificationType.ONMDJokerSelectorDidOpen.toString()) {
                getEventualGameFragment()?.let {
                    it.binding.menuBtn.isEnabled = false
                    it.binding.helpBtn.isEnabled = false
                    it.binding.sortBtn.isEnabled = false
                    it.binding.doneBtn.isEnabled = false
                    it.binding.undoBtn.isEnabled = false
                    it.binding.toggleDynamicVerticalMeldsLayoutBtn.isEnabled = false
                }
            }
            if (intent.action == NotificationType.ONMDJokerSelectorDidClose.toString()) {
                getEventualGameFragment()?.let {
                    it.binding.menuBtn.isEnabled = true
                    it.binding.helpBtn.isEnabled = true
                    it.binding.sortBtn.isEnabled = true
                    it.binding.doneBtn.isEnabled = true
                    it.binding.undoBtn.isEnabled = true
                    it.binding.toggleDynamicVerticalMeldsLayoutBtn.isEnabled = true
                }
            }

            if (intent.action == NotificationType.ONMDGameManagerSouthPlayerTimeoutChanged.toString()) {
                // The extra carries the remaining timeout as a string fraction, and both extras
                // are required (read with !!). For example, "0.35" becomes progress 35.
                val percentage = (intent.extras!!.getString("userInfoKey_southPlayerTimeoutValue")!!
                    .toFloat() * 100).toInt()

                // The sound plays unless the extra is exactly "false", so a missing extra also
                // plays it.
                val playSolicitationSounds = intent.extras!!
                    .getString("userInfoKey_southPlayerTimeoutPlaySolicitationSound") != "false"
                getEventualGameFragment()?.let {
                    it.binding.timeoutProgressView.progress = percentage
                }
                if (playSolicitationSounds) {
                    ModSoundManager.playCurrentPlayerSolicitation()
                }
            }
            if (intent.action == NotificationType.ONMDGameManagerGameModelUpdated.toString()) {
                if (GameManager.getEventualGame() != null) {
                    val prevStatus = GameManager.game.infos.previousStatus
                    // Reacts to a game that just went from playing to completed, or that is
                    // playing or suspended. Since && binds first, the completed check requires
                    // playing as the previous status.
                    if (prevStatus == playing && GameManager.game.infos.status == completed
                        || GameManager.game.infos.status == playing
                        || GameManager.game.infos.status == CGameStatus.suspended
                    ) {
                        getEventualGameFragment()?.applyGameFragmentConfigurationsForCurrentGameStatus()
                        getEventualGameFragment()?.showGameCompletedControllerIfNecessary()
                        getEventualGameFragment()?.refreshGameTimelineHistoryControlsIfNecessary()
                        if (GameManager.getEventualGame()?.getEventualCurrentPlayer()?.isHumanPlayerOnThisDevice == true) {
                            getEventualGameFragment()?.showSimpleOnboardingIfNecessary()
                        }
                    }
                }
            }
            if (intent.action == NotificationType.ONMOnlineMatch2Manager_FreezedPleaseTryToReloadCurrentMatch.toString()) {
                // The match ID and type are captured before dismissing, because the reload runs in
                // the completion, after GameManager.destroy().
                if (GameManager.getEventualGame() != null && GameManager.game.remoteMatchID != null) {
                    val remoteMatchID = GameManager.game.remoteMatchID
                    ologOnlineGame("GameFragment is Processing NotificationType.ONMOnlineMatch2Manager_FreezedPleaseTryToReloadCurrentMatch")
                    val type = GameManager.game.infos.type
                    getEventualGameFragment()?.let {
                        it.destroyGameManagerAndDismiss(it.remoteMatchReloadAction(
                            remoteMatchID!!,
                            type))
                    }
                }
            }
        }
    }

    /**
     * Bounds, current position and last position of the debug timeline stepper.
     */
    private data class DebugGameTimelineHistoryStepper(
        var minimumValue: Int = 0,
        var maximumValue: Int = 0,
        var value: Int = 0,
        var previousStepperValue: Int = 0
    )

    private fun debugGameTimelineHistoryLabelRefresh() {
    }

    private fun debugGameTimelineHistoryStepperChanged() {
    }

    private fun enablePlusMinusButton() {
    }

    private fun refreshGameTimelineHistoryControlsIfNecessary() {

    }

    private fun saveRestorableToCurrentFrame() {
    }

    private fun try2PlayFromCurrentFrame() {
    }


    private fun updateToggleMeldCompressionButtonIcon(): Unit {
    }

    /**
     * Shared cleanup run before a GameManager undo. It resets FrenchCards for a new renderer,
     * cancels any card gesture, clears wrong-meld highlighting and hides the error alert.
     */
    internal fun commonUndo(): Unit {
        FrenchCards.resetAtNewRendererCreation()
        CardViewTouchesProcessor.cancelEventualGestureInProgress()
        CardViewEvidencer.unevidenceWrongMelds()
        ErrorAlert.hide()
    }

    /**
     * Runs on the Timer's own thread; the reset is posted to the main thread, where the taps count.
     */
    private fun undoTimerTask(fragment: GameFragment): TimerTask {
        return object : TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post {
                    fragment.undoBtnPressedCount = 0
                    fragment.undoBtnPressedTimer?.cancel()
                    fragment.undoBtnPressedTimer = null
                }
            }
        }
    }

    /**
     * Works only when the game has the compression feature and a renderer exists. It flips the
     * shared setting, updates the icon and redraws only the melds.
     */
    private fun toggleMeldsCompression(fragment: GameFragment): Unit {
        if (Settings.hasMeldsCompressionFeature) {
            GameCardsRenderer.eventualGameCardsRenderer?.let {
                Settings.showingCompressedMelds = !Settings.showingCompressedMelds
                fragment.updateToggleMeldCompressionButtonIcon()
                it.renderMelds()
            }
        }
    }

    /**
     * These factories build the callbacks handed to buttons and GameManager. Each closure captures
     * the fragment it is given.
     */
    private fun openMenuAction(fragment: GameFragment): () -> Unit = {
        fragment.showSecondaryMenu()
    }

    private fun helpAction(fragment: GameFragment): () -> Unit = {
        fragment.showSimpleOnboardingIfNecessary(true)
    }

    /**
     * Clears the guard raised by the done button, so it accepts taps again after the move
     * completes. The two sort actions clear isSortProcessing the same way.
     */
    private fun passTurnDoneAction(fragment: GameFragment): () -> Unit = {
        fragment.isDoneButtonProcessing = false
    }

    private fun sortByValueDoneAction(fragment: GameFragment): () -> Unit = {
        fragment.isSortProcessing = false
    }

    private fun sortByColorDoneAction(fragment: GameFragment): () -> Unit = {
        fragment.isSortProcessing = false
    }

    private fun showRewardedOrInterstitialAdsAction(
        game: CGame,
        delayMillis: Long,
        delayApplied: Boolean,
        fragment: GameFragment
    ): () -> Unit = {
        fragment.deviceDependentShowEndMatchAndScoresController(fragment, game, delayMillis, delayApplied)
    }

    private fun suspendButtonHandler(game: CGame): () -> Unit = {
        suspendGame(game)
    }

    private fun stopGameAction(game: CGame): () -> Unit = {
        destroyGameManagerAndDismiss()
    }

    private fun cancelStopAction(game: CGame): () -> Unit = {
        // Going on between matches brings back the scores that Quit closed.
        if (game.infos.substatus == scoreMatchCompletedWaitingNextMatchStart) showGameCompletedControllerIfNecessary(true)
    }

    private fun resumeCancelledDismissAction(message: String): () -> Unit = {
        ErrorAlert.show(message)
    }

    private fun suspendingDismissAction(onlineGamePartiteIsNowSuspended: Boolean): () -> Unit = {
    }

    private fun acceptSuspensionAction(fragment: GameFragment): () -> Unit = {
        fragment.managingSuspensionStatus = ManagingSuspensionRequestStatus.AlertClosedWithAccept
    }

    private val leaderboardsLoginCancelled: () -> Unit = {
    }

    private val geoLeaderboardsLoginCancelled: () -> Unit = {
    }

    private val bannerAdCompletion: () -> Unit = {
    }

    private val goBackToMenuCompletion: () -> Unit = {
    }

    private val proposeSuspensionCompletion: () -> Unit = {
    }

    private val askResumeCompletion: () -> Unit = {
    }

    private val acceptSuspensionCompletion: () -> Unit = {
    }

    private val refuseSuspensionCompletion: () -> Unit = {
    }

    /**
     * Captures the match ID and type, so the reload can run after the game has been destroyed.
     */
    private fun remoteMatchReloadAction(remoteMatchID: String, type: CGameType): () -> Unit {
        return {
            MainActivity.reloadOnlineGameIfPossible(remoteMatchID, type)
        }
    }

    private val destroyDismissCompletion: () -> Unit = {
    }
}
