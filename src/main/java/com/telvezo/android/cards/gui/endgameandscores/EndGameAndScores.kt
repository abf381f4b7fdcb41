/*
 * Shows the end-of-match or end-of-game dialog over the game screen. It holds a title saying who
 * won, at most one of three score panels, and a set of buttons, all chosen from the state of the
 * current GameManager game. A single instance is reachable through a weak reference in the
 * companion, which is set in onCreateView and cleared in onDestroyView; click handlers, the
 * notification observer and the timer task all reach the dialog through it. Each game-model
 * notification that the game marks as important reruns updateTitle, updateContent, updateButtons
 * and then the automatic next-match presser, in that order. Only the first accepted button press
 * per instance runs its action.
 */
package com.telvezo.android.cards.gui.endgameandscores

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController

import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.databinding.FragmentEndGameAndScoresBinding
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameCompletedSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.endgameandscores.playerbasedscores.PlayerBasedScoresFragment
import com.telvezo.android.cards.gui.endgameandscores.playershandsdetails.PlayersHandsDetailsFragment
import com.telvezo.android.cards.gui.endgameandscores.teambasedscores.TeamBasedScoresFragment
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.gui.game.GameFragment
import com.telvezo.android.cards.gui.menu.MainMenuFragment
import com.telvezo.android.cards.startupmanager.modules.ModAdvertisements
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.startupmanager.modules.TextOnlyInterstitialPresentationTime
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.forceContinuosPlayAgainAndPlayNextGame
import com.telvezo.android.cards.startupmanager.modules.settings.model.gameIsTerminatedWhenOnlyTwoCardsAreLeftInTheDeck
import com.telvezo.android.cards.startupmanager.modules.settings.model.hasTeams
import com.telvezo.android.cards.startupmanager.modules.settings.model.multipleTurnsEndGameDetector
import com.telvezo.android.cards.startupmanager.modules.settings.model.turnsToCompletePointBasedGame
import com.telvezo.android.cards.utils.CurrGame
import com.telvezo.android.cards.utils.beginIgnoringInteractionEventsIfNecessary
import com.telvezo.android.cards.utils.endIgnoringInteractionEventsIfNecessary
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.setDialogSize
import com.telvezo.android.cards.utils.ReviewAsker
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * A non-cancelable dialog fragment. Back presses and outside touches never close it, so it is
 * closed only by its button handlers or by code calling dismissThisDialog.
 */
class EndGameAndScores : DialogFragment() {
    /**
     * Super runs first, then the optional listener is told which dialog closed. This happens for
     * every dismissal, whether it came from a button or from code.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialogCloseListener?.handleDialogClose(dialog)
    }

    /**
     * One-shot task that acts as if the player pressed the next-game button. A TimerTask can be
     * scheduled only once, so each schedule needs a new instance. It runs on the Timer's thread, so
     * the press is posted to the main thread, which owns the views.
     */
    class PressNextGameButtonTimerTask(val fragment: EndGameAndScores) : TimerTask() {
        /**
         * Runs on the Timer thread. Only the post is made there, so playNextMatch, which dismisses
         * the dialog and touches the game fragment, runs on the main thread.
         */
        override fun run() {
            Handler(Looper.getMainLooper()).post { fragment.playNextMatch() }
        }
    }

    /**
     * Non-null exactly while an observer is registered with NotificationCenter.
     * registerForNotifications reads it to avoid adding a second observer.
     */
    private var notificationObserver: NotificationsObserver? = null
    /**
     * The task currently scheduled to press the next-game button automatically, if any. Each
     * schedule creates a new instance, because a TimerTask can run only once.
     */
    private var automaticPlayNextButtonPresserTimer: PressNextGameButtonTimerTask? = null
    /**
     * This field is cancelled and cleared together with the other presser fields, so any code that
     * schedules it is covered by both cancel paths.
     */
    private var automaticPlayNextButtonPresserLongTimeoutTimer: PressNextGameButtonTimerTask? = null
    /**
     * Owns the background thread for the automatic press. Cancelling it discards its pending task
     * and lets the thread end.
     */
    private var automaticPlayNextButtonPresserTimerThread: Timer? = null
    /**
     * Set by dismissThisDialog after dismissal has been requested. The observer stops refreshing
     * once it is true.
     */
    private var dismissed = false
    /**
     * Told about every dismissal through onDismiss. It may be null, in which case nothing is
     * notified.
     */
    var dialogCloseListener: MyDialogCloseListener? = null
    
    companion object {
        /**
         * Weak, so the static field never keeps a destroyed fragment alive. It is nulled in
         * onDestroyView, so a destroyed dialog is not returned even before garbage collection.
         */
        private var weakPresentedDialog: WeakReference<EndGameAndScores>? = null
        /**
         * Guards against a second dialog being opened while one is still on its way to the screen.
         * It is cleared in onResume, or by DialogManager when showing the dialog failed.
         */
        private var openingAlreadyInProgress = false

        /**
         * The dialog being shown, or null when none exists or it has been collected. Handlers call
         * through this instead of capturing the instance.
         */
        internal val eventualEndGameAndScores: EndGameAndScores?
            get() = weakPresentedDialog?.get()

        /**
         * Reports the live instance's flag, and false when there is no instance. The observer
         * reads this copy because it is a nested, not inner, class.
         */
        val dismissed: Boolean
            get() = eventualEndGameAndScores?.dismissed ?: false

        /**
         * True from onCreateView until onDestroyView, as long as the instance has not been
         * collected.
         */
        fun isCurrentlyOnScreen(): Boolean {
            return eventualEndGameAndScores != null
        }

        /**
         * Returns true when an opening is already under way, meaning the caller should not open
         * another dialog. Otherwise it claims the opening and returns false, so of two
         * back-to-back callers only the first gets false.
         */
        fun prepareForOpeningFailed(): Boolean {
            if (openingAlreadyInProgress) return true
            openingAlreadyInProgress = true
            return false
        }

        /**
         * Releases the claim taken by prepareForOpeningFailed. After this, a later opening can be
         * claimed again.
         */
        internal fun openingCompleted() {
            openingAlreadyInProgress = false
        }
    }

    /**
     * Assigned in onCreateView. Any method that touches it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var _binding: FragmentEndGameAndScoresBinding
    /**
     * Zero means no press has been accepted yet. Any non-zero value blocks every later press
     * through executeIfPossible.
     */
    private var mLastClickTime = 0L // For double tap

    /**
     * Returns true if called within `threshold` ms of the last accepted click. With 1000, a tap at
     * 1500 after one at 1000 is skipped. elapsedRealtime() is monotonic, so wall-clock changes
     * don't affect it.
     */
    private fun doubleClickSkipped(threshold: Long = 1000L): Boolean {
        // Drops clicks already queued on this view, so a burst of taps cannot reach the check one
        // after another.
        view?.cancelPendingInputEvents()
        // The time is stored only when a tap is accepted, so skipped taps never push the window
        // forward.
        if (SystemClock.elapsedRealtime() - mLastClickTime < threshold) return true
        mLastClickTime = SystemClock.elapsedRealtime()
        return false
    }

    /**
     * mLastClickTime becomes non-zero on the first accepted tap, so this turns the double-tap
     * guard into a one-press-per-dialog rule.
     */
    private val oneButtonWasAlreadyPressedNoMoreClicksPermitted
        get() = mLastClickTime != 0L

    /**
     * Runs the action only for the first accepted press, and hides any error alert before the
     * action starts. Presses made by the timer do not go through here.
     */
    private fun executeIfPossible(execute: ()->Unit) {
        if (!oneButtonWasAlreadyPressedNoMoreClicksPermitted) if (!doubleClickSkipped()) {
            ErrorAlert.hide()
            execute()
        }
    }

    /**
     * Builds the view and registers the instance before any helper runs, because updateTitle, the
     * listeners and the observer reach the dialog through eventualEndGameAndScores.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Together with the flags set in onCreateDialog, this keeps the back button from closing
        // the dialog.
        isCancelable = false
        weakPresentedDialog = WeakReference(this)

        // The binding must exist before the steps below, since each of them reads or writes views
        // through it.
        _binding = FragmentEndGameAndScoresBinding.inflate(inflater, container, false)
        updateTitle()
        configureButtonsClickListeners()
        updateButtons()
        registerForNotifications()
        configureCentralFragment()
        return _binding.root
    }

    /**
     * These steps need the view attached. startAutomaticButtonPressersIfNecessary reads the
     * next-game button visibility set by updateButtons in onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDialogSize(this)
        startAutomaticButtonPressersIfNecessary()
        configureShowGameGesturesAndMessage()
        playAutomaticallyNewOrNextGameIfRequiredByDebugSettings()
    }

     /**
      * Disables cancel and outside-touch dismissal on the Dialog object itself.
      */
     override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false) // prevents dismiss on outside click
        dialog.setCanceledOnTouchOutside(false)
         return dialog
    }

    override fun onStart() {
        super.onStart()
        registerForNotifications()
    }

    /**
     * Showing has finished at this point, so the opening guard is released. The background dim is
     * then turned off so the game under the dialog stays fully visible.
     */
    override fun onResume() {
        super.onResume()
        EndGameAndScores.openingCompleted()
        FragmentUtils.hideSystemUI(dialog!!.window!!)
        // Changing the params object in place does not apply it to the window. Assigning it back
        // through the setter pushes the new dim amount to the window.
        dialog!!.window!!.attributes.dimAmount = 0.0F
        dialog!!.window!!.attributes = dialog!!.window!!.attributes
        // Called through the companion, so it acts on the instance the companion currently holds.
        EndGameAndScores.eventualEndGameAndScores?.scrollContentToEnd()
        // Passes false to the review prompt helper each time the dialog resumes.
        ReviewAsker.askedForReviewIfNecessary(false)
    }

  override fun onDestroyView() {
        super.onDestroyView()
        weakPresentedDialog = null
    }

    override fun onStop() {
        super.onStop()
        unregisterForNotifications()
    }

    private fun registerForNotifications() {
        // onCreateView and onStart both register: one observer at a time, the one onStop removes.
        if (notificationObserver != null) return
        notificationObserver = NotificationsObserver()
        NotificationCenter.addObserver(NotificationType.ONMDGameManagerGameModelUpdated, notificationObserver!!)
    }

    /**
     * Clears the field so that the next onStart registers a new observer. It runs even when no
     * observer is set, in which case it passes null.
     */
    private fun unregisterForNotifications() {
        NotificationCenter.removeObserver(notificationObserver)
        notificationObserver = null
    }

    /**
     * Leaves at most one of the three score panels visible. Team games always get the team panel;
     * otherwise the game type decides, score shows player totals and single shows hands, and
     * unknown or missing games show none. updateContent and scrollContentToEnd choose their target
     * from this visibility.
     */
    fun configureCentralFragment() {
        if (Settings.hasTeams) {
            _binding.teamBasedScoresContainerView.visibility = View.VISIBLE
                _binding.playerHandsDetailsContainerView.visibility = View.GONE
                _binding.playerBasedScoresContainerView.visibility = View.GONE
        } else {
            if (GameManager.eventualGame != null) {
                when (GameManager.game.infos.type) {
                    CGameType.score -> {
                        _binding.teamBasedScoresContainerView.visibility = View.GONE
                            _binding.playerHandsDetailsContainerView.visibility = View.GONE
                            _binding.playerBasedScoresContainerView.visibility = View.VISIBLE
                    }

                    CGameType.single -> {
                        _binding.teamBasedScoresContainerView.visibility = View.GONE
                            _binding.playerHandsDetailsContainerView.visibility = View.VISIBLE
                            _binding.playerBasedScoresContainerView.visibility = View.GONE
                    }

                    CGameType.unknown -> {
                        _binding.teamBasedScoresContainerView.visibility = View.GONE
                        _binding.playerHandsDetailsContainerView.visibility = View.GONE
                        _binding.playerBasedScoresContainerView.visibility = View.GONE
                    }
                }
            } else {
                _binding.teamBasedScoresContainerView.visibility = View.GONE
                    _binding.playerHandsDetailsContainerView.visibility = View.GONE
                    _binding.playerBasedScoresContainerView.visibility = View.GONE
            }
        }
    }

    /**
     * Filters notifications before refreshing. Nothing happens once the dialog is dismissed or
     * when the game reports no important status change. Buttons are updated before the pressers,
     * because the pressers check whether the next-game button is visible.
     */
    private class NotificationsObserver() : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (!dismissed) {
                if (GameManager.eventualGame?.infos?.anImportantStatusChangeRequiringEndGameAndScoreDialogRefreshOccurred() == true)      {
                    EndGameAndScores.eventualEndGameAndScores?.updateTitle()
                    EndGameAndScores.eventualEndGameAndScores?.updateContent()
                    EndGameAndScores.eventualEndGameAndScores?.updateButtons()
                    EndGameAndScores.eventualEndGameAndScores?.startAutomaticButtonPressersIfNecessary()
                }
            }
        }
    }

    /**
     * Appends the played turn count over the configured total to the current title. It must run
     * after the base title is set. For example, with 3 entries in the first team's or player's
     * scores and 5 turns configured, "Your team won this turn" becomes "Your team won this turn
     * (3/5)".
     */
    private fun addCurrSmazzataOf(scores: EndGameAndScores, game: CGame) {
        val title = scores._binding.endGameAndScoreTitle.text ?: ""
        if (Settings.hasTeams) {
            scores._binding.endGameAndScoreTitle.text =
                "$title (${game.teams.first().scores.size}/${Settings.turnsToCompletePointBasedGame})"
        } else {
            scores._binding.endGameAndScoreTitle.text =
                "$title (${game.players.first().scores.size}/${Settings.turnsToCompletePointBasedGame})"
        }

    }

    /**
     * Only some game IDs get a turn count. "brit" always gets one; "mach" and "rami" get one only
     * with the turns-count end detector; any other ID leaves the title as it is.
     */
    private fun addTurnNumberWherePossibleToTitleIfNecessary(game: CGame) {
        when (CurrGame.gameID()) {
            "brit" -> addCurrSmazzataOf(this, game)
            "mach", "rami" -> {
                if (Settings.multipleTurnsEndGameDetector == "TurnsCountBasedEndGameDetector") {
                    addCurrSmazzataOf(this, game)
                }
            }
            "sc40" -> {}
            "pinn" -> {}
        }
    }

    /**
     * Appends reasons for how the hand ended, one line each. In a drawn hand, a stock of at most 2
     * cards with nobody out of cards adds only the stock note and returns; otherwise it adds the
     * equal-victory-points or no-more-moves note. In a hand that was not drawn, the stock note
     * and, for Pinnacola, the no-more-moves note can both be added.
     */
    private fun addNoMoreMovesWherePossibleToTitleIfNecessary(game: CGame) {
        if (game.infos.completedSubstatus == CGameCompletedSubstatus.completedWithDrew) {
            if (Settings.gameIsTerminatedWhenOnlyTwoCardsAreLeftInTheDeck && (CurrGame.isBurracoItaliano() || CurrGame.isPinnacola()) && game.pack.cards.size <= 2) {
                // Counts players whose hand is empty. A zero count means nobody went out, so the
                // low stock is the reason the hand ended.
                if (game.players.filter{it.hand.cards.size == 0}.count() == 0) {
                    _binding.endGameAndScoreTitle.text =
                        _binding.endGameAndScoreTitle.text.toString() + "\n" + localized(R.string.onlyTwoCardsInTheStock)
                    return
                }
            }
            if (game.isDrewBecauseAllOpponentsHaveTheSameVictoryPoints()) {
                _binding.endGameAndScoreTitle.text =
                    _binding.endGameAndScoreTitle.text.toString() + "\n" + localized(R.string.equalVictoryPoints)
            } else
                _binding.endGameAndScoreTitle.text =
                    _binding.endGameAndScoreTitle.text.toString() + "\n" + localized(R.string.noMoreMovesWerePossible)
        } else {
            if (Settings.gameIsTerminatedWhenOnlyTwoCardsAreLeftInTheDeck && (CurrGame.isBurracoItaliano() || CurrGame.isPinnacola()) && game.pack.cards.size <= 2) {
                if (game.players.filter{it.hand.cards.size == 0}.count() == 0) {
                    _binding.endGameAndScoreTitle.text =
                        _binding.endGameAndScoreTitle.text.toString() + "\n" + localized(R.string.onlyTwoCardsInTheStock)
                }
            }
            if (CurrGame.isPinnacola()) {
                // Only players who are not eliminated count here. An eliminated player's empty
                // hand does not stop the note.
                if (game.nonEliminatedPlayers().filter{ it.hand.cards.size == 0}.count() == 0) {
                    _binding.endGameAndScoreTitle.text =
                        _binding.endGameAndScoreTitle.text.toString() + "\n" + localized(R.string.noMoreMovesWerePossible)
                }
            }
        }
    }

    /**
     * Picks the base title from status, substatus and winner, then lets the helpers append a turn
     * count and an end reason, in that order. For example, in a waiting state without teams, a
     * drawn turn gives "no winner for this turn" and the other cases give won or lost. The
     * branches after the two end states give fallback titles.
     */
    fun updateTitle() {
        if (GameManager.eventualGame == null) return
        val game = GameManager.game
        if (game.infos.status == CGameStatus.playing && game.infos.substatus == CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart) {
            if (Settings.hasTeams) {
                // Draws are detected three ways in team games: equal points, equal victory points,
                // or a drawn completion substatus. Any of these replaces the won or lost text.
                if (game.isDrewBecauseAllOpponentsHaveTheSamePoints() || game.isDrewBecauseAllOpponentsHaveTheSameVictoryPoints()
                    || game.infos.completedSubstatus == CGameCompletedSubstatus.completedWithDrew) {
                    _binding.endGameAndScoreTitle.text = localized(R.string.noWinnerForThisTurn)
                }
                else
                    {
                    if (game.isThisDevicePlayerTheTurnWinner()) {
                        _binding.endGameAndScoreTitle.text =
                            localized(R.string.yourTeamWonThisTurn)
                    } else {
                        _binding.endGameAndScoreTitle.text =
                            localized(R.string.yourTeamLostThisTurn)
                    }
                }
                addTurnNumberWherePossibleToTitleIfNecessary(game)
                addNoMoreMovesWherePossibleToTitleIfNecessary(game)
            } else {
                if (game.infos.completedSubstatus == CGameCompletedSubstatus.completedWithDrew)
                    _binding.endGameAndScoreTitle.text = localized(R.string.noWinnerForThisTurn)
                else if (game.isThisDevicePlayerTheTurnWinner()) {
                    _binding.endGameAndScoreTitle.text = localized(R.string.youWonThisTurn)
                } else {
                    _binding.endGameAndScoreTitle.text = localized(R.string.youLostThisTurn)
                }
                addTurnNumberWherePossibleToTitleIfNecessary(game)
                addNoMoreMovesWherePossibleToTitleIfNecessary(game)
            }
        } else if (game.infos.status == CGameStatus.completed && game.infos.substatus == CGameSubstatus.scoreGameCompletedShowingWinnerAndFinalScores
            || game.infos.status == CGameStatus.completed && game.infos.substatus == CGameSubstatus.singleGameCompletedShowingWinner
        ) {
            if (game.infos.completedSubstatus == CGameCompletedSubstatus.completedWithDrew)
                _binding.endGameAndScoreTitle.text = localized(R.string.noWinner)
            else if (game.isThisDevicePlayerTheGameWinner()) {
                // The team wording is used only when teams exist and there are more than two
                // players. A two-player team game uses the single-player wording.
                if (Settings.hasTeams && game.players.size > 2) _binding.endGameAndScoreTitle.text =
                    localized(R.string.yourTeamWon) else _binding.endGameAndScoreTitle.text = localized(
                    R.string.youWon
                )
            } else if (Settings.hasTeams && game.players.size > 2) {
                _binding.endGameAndScoreTitle.text = localized(R.string.theOtherTeamWon)
            } else if (game.players.size > 2) {
                _binding.endGameAndScoreTitle.text = localized(R.string.anAdversaireWon)
            } else {
                _binding.endGameAndScoreTitle.text = localized(R.string.yourAdversaireWon)
            }
            addNoMoreMovesWherePossibleToTitleIfNecessary(game)
        } else if (game.infos.status == CGameStatus.completed) {
            // Completed games outside the two known end substatuses show the raw substatus text
            // instead of a localized title.
            _binding.endGameAndScoreTitle.text =
                "completed/${game.infos.substatus.substatus}"
        } else if (game.infos.status == CGameStatus.playing) {
            when (game.infos.type) {
                CGameType.score -> _binding.endGameAndScoreTitle.text =
                    localized(R.string.currentScore)
                else -> _binding.endGameAndScoreTitle.text = "n.a."
            }
        } else if (game.infos.status == CGameStatus.destroying) {
            _binding.endGameAndScoreTitle.text = "n.a."
        } else _binding.endGameAndScoreTitle.text = "n.a."
    }

    /**
     * Restores the wrap-content size set to zero by hideButton, then requests a new layout so the
     * button takes up space again.
     */
    fun showButton(button: Button) {
        button.visibility = View.VISIBLE
        button.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        button.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        button.requestLayout()
    }

    /**
     * INVISIBLE on its own keeps the button's space in the layout. The zero size also removes that
     * space, so the visible buttons close up.
     */
    fun hideButton(button: Button) {
        button.visibility = View.INVISIBLE
        button.layoutParams.width = 0
        button.layoutParams.height = 0
        button.requestLayout()
    }

    /**
     * updateButtons starts from this state, so any button it does not show stays hidden.
     */
    fun hideAllButtons() {
        hideButton(_binding.quitButton)
        hideButton(_binding.closeButton)
        hideButton(_binding.watchGameButton)
        hideButton(_binding.nextGameButton)
        hideButton(_binding.leaderboardsButton)
        hideButton(_binding.playAgainButton)
    }

    /**
     * Reloads whichever panel configureCentralFragment left visible. When no panel is visible,
     * nothing is reloaded.
     */
    fun updateContent() {
        if (_binding.teamBasedScoresContainerView.visibility == View.VISIBLE) {
            (_binding.teamBasedScoresContainerView.getFragment<TeamBasedScoresFragment>()).reload()
        } else if (_binding.playerHandsDetailsContainerView.visibility == View.VISIBLE) {
            (_binding.playerHandsDetailsContainerView.getFragment<PlayersHandsDetailsFragment>()).reload()
        } else if (_binding.playerBasedScoresContainerView.visibility == View.VISIBLE) {
            (_binding.playerBasedScoresContainerView.getFragment<PlayerBasedScoresFragment>()).reload()
        }
    }

    /**
     * Shows buttons after hiding all of them. A score match waiting to start shows close and watch
     * when the south player is eliminated, and otherwise next plus quit when an offline game is
     * running. A non-score game in that state shows quit only. A finished score or single game
     * shows close, play again and leaderboards. Other completed or playing states show close, a
     * destroying game shows none, and every other case shows close.
     */
    fun updateButtons() {
        hideAllButtons()
        if (GameManager.eventualGame == null) return
        val game = GameManager.game
        if (game.infos.status == CGameStatus.playing && game.infos.substatus == CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart && game.infos.type == CGameType.score) {
            if (game.southPlayer.eliminated) {
                showButton(_binding.closeButton)
                showButton(_binding.watchGameButton)
            } else {
                if (game.infos.offlineGameIsInProgress) showButton(_binding.quitButton)
                showButton(_binding.nextGameButton)
            }
        } else if (game.infos.status == CGameStatus.playing && game.infos.substatus == CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart
        ) {
            showButton(_binding.quitButton)
        } else if (game.infos.status == CGameStatus.completed && game.infos.substatus == CGameSubstatus.scoreGameCompletedShowingWinnerAndFinalScores && game.infos.type == CGameType.score
            || game.infos.status == CGameStatus.completed && game.infos.substatus == CGameSubstatus.singleGameCompletedShowingWinner && game.infos.type == CGameType.single
        ) {
            showButton(_binding.closeButton)
            showButton(_binding.playAgainButton)
            showButton(_binding.leaderboardsButton)
        } else if (game.infos.status == CGameStatus.completed) {
            showButton(_binding.closeButton)
        } else if (game.infos.status == CGameStatus.playing) {
            showButton(_binding.closeButton)
        } else if (game.infos.status == CGameStatus.destroying) {
            // nothing
        } else showButton(_binding.closeButton)
    }

    /**
     * Stops the timer and both tasks and hides the indicator. Unlike
     * invalidateEventualAutomaticButtonPressers, it leaves the task fields set.
     */
    private fun turnOffEventualAutomaticPlayNextButtonPresserTimer(scores: EndGameAndScores) {
        scores.automaticPlayNextButtonPresserTimerThread?.cancel()
        scores.automaticPlayNextButtonPresserTimer?.cancel()
        scores.automaticPlayNextButtonPresserLongTimeoutTimer?.cancel()
        scores._binding.playNextGameBtnWillBeAutoPressedIndicator.visibility = View.INVISIBLE
    }

    /**
     * Only a visible next-game button can be pressed automatically, and only in an online score
     * game or when the debug flag is on. When every online player belongs to this device, the
     * button is just enabled and no timer starts. In every other case the indicator is shown and a
     * fresh one-shot press is scheduled. Calling this again on a later notification replaces the
     * pending press instead of adding a second one.
     */
    private fun startAutomaticButtonPressersIfNecessary() {
        if (_binding.nextGameButton.visibility == View.VISIBLE) {
            val game = GameManager.eventualGame
            if (game != null && (game.infos.onlineGameIsInProgress && game.infos.type == CGameType.score || ModConstants.debugDuringAScoreGameAutomaticallyPressPlayNextGameButton)) {
                if (game.areAllOnlinePlayersOwnedByThisDevice()) {
                    _binding.nextGameButton.isEnabled = true
                    _binding.nextGameButton.text = localized(R.string.nextGameButton)
                } else {
                    _binding.playNextGameBtnWillBeAutoPressedIndicator.visibility = View.VISIBLE
                    _binding.nextGameButton.isEnabled = true
                    _binding.nextGameButton.text = localized(R.string.nextGameButton)
                    // Cancelling the previous Timer drops its pending press and ends its thread.
                    automaticPlayNextButtonPresserTimerThread?.cancel()
                    automaticPlayNextButtonPresserTimer = PressNextGameButtonTimerTask(this)
                    // The new Timer runs the task once, after the configured timeout, and the task
                    // then posts playNextMatch to the main thread.
                    automaticPlayNextButtonPresserTimerThread = Timer().apply { schedule(automaticPlayNextButtonPresserTimer, ModConstants.pressAutomaticallyNextMatchOfScoreGameButtonTimeout) }
                }
            } else {
                turnOffEventualAutomaticPlayNextButtonPresserTimer(this)
            }
        } else {
            turnOffEventualAutomaticPlayNextButtonPresserTimer(this)
        }
    }

    /**
     * Cancels every pending automatic press and clears the task fields. playNextMatch and the
     * watch button call it first, so a timer cannot fire after the dialog has been left.
     */
    internal fun invalidateEventualAutomaticButtonPressers() {
        automaticPlayNextButtonPresserTimerThread?.cancel()
        automaticPlayNextButtonPresserTimer?.cancel()
        automaticPlayNextButtonPresserTimer = null
        automaticPlayNextButtonPresserLongTimeoutTimer?.cancel()
        automaticPlayNextButtonPresserLongTimeoutTimer = null
        _binding.playNextGameBtnWillBeAutoPressedIndicator.visibility = View.INVISIBLE
    }

    /**
     * dismissAllowingStateLoss lets the dismissal go through even after state has been saved. The
     * flag is then raised for the observer and the companion.
     */
    fun dismissThisDialog() {
        dismissAllowingStateLoss()
        dismissed = true
    }

    /**
     * The actions passed to executeIfPossible run only for the first accepted press on this
     * dialog.
     */
    fun configureButtonsClickListeners() {
        _binding.leaderboardsButton.setOnClickListener {
            EndGameAndScores.eventualEndGameAndScores?.executeIfPossible(openLeaderboardsAfterEndGame())
        }
        _binding.playAgainButton.setOnClickListener {
            EndGameAndScores.eventualEndGameAndScores?.executeIfPossible(playAgainFromEndGame())
        }
        _binding.nextGameButton.setOnClickListener {
            EndGameAndScores.eventualEndGameAndScores?.executeIfPossible {
                EndGameAndScores.eventualEndGameAndScores?.playNextMatch()
            }
        }
        // Quitting asks the game screen whether to stop, pause or go on with the game.
        _binding.quitButton.setOnClickListener {
            EndGameAndScores.eventualEndGameAndScores?.executeIfPossible(askToAbandonGameFromEndGame())
        }
        _binding.closeButton.setOnClickListener {
            EndGameAndScores.eventualEndGameAndScores?.executeIfPossible(watchOrExitEndGame())
        }
        _binding.watchGameButton.setOnClickListener {
            // Watching only closes the dialog; automatic presses are cancelled first so the game
            // is not advanced afterwards.
            EndGameAndScores.eventualEndGameAndScores?.executeIfPossible {
                EndGameAndScores.eventualEndGameAndScores?.invalidateEventualAutomaticButtonPressers()
                EndGameAndScores.eventualEndGameAndScores?.dismissThisDialog()
            }
        }
    }

    /**
     * Closes the dialog and pops the navigation back stack. Touches are then ignored for 300 ms
     * before a new game starts, with the same mode and type read from GameManager at that moment.
     * If the game is gone by then, touches are restored and no new game starts.
     */
    internal fun playAgain() {
        EndGameAndScores.eventualEndGameAndScores?.invalidateEventualAutomaticButtonPressers()
        EndGameAndScores.eventualEndGameAndScores?.dismissThisDialog()
        findNavController().popBackStack()
        beginIgnoringInteractionEventsIfNecessary()
        // give the back navigation time to complete before starting the new game
        Handler(Looper.getMainLooper()).postDelayed({
            endIgnoringInteractionEventsIfNecessary()
            if ((GameManager.eventualGame != null)) {
                MainMenuFragment.eventualMainMenuFragment?.playANewGame(
                    GameManager.game.infos.mode,
                    GameManager.game.infos.type
                )
            }
        }, 300)
    }

    /**
     * Cancels automatic presses, then raises the flag on the game fragment before closing the
     * dialog and moving on. Online games advance at once. Offline games advance at once when no
     * interstitial is presented. Otherwise the advance is left to the trailing lambda passed to
     * the ad call.
     */
    internal fun playNextMatch() {
        EndGameAndScores.eventualEndGameAndScores?.invalidateEventualAutomaticButtonPressers()
        GameFragment.eventualGameFragment?.disableViewDidAppearRenderingWhileStartingNextMatchOfAScoreGame = true
        EndGameAndScores.eventualEndGameAndScores?.dismissThisDialog()
        if (GameManager.eventualGame?.infos?.isOnlineGame() == true) {
            GameFragment.eventualGameFragment?.matchOfScoreGameCompletedProceedToNextMatch()
        } else if (!ModAdvertisements.presentedTextOnlyInterstitialAdIfPossibleAndNecessary(
                TextOnlyInterstitialPresentationTime.AT_INTERMEDIATE_SCORE_MATCH_COMPLETED
            ) {
                GameFragment.eventualGameFragment?.matchOfScoreGameCompletedProceedToNextMatch()
            }) {
            GameFragment.eventualGameFragment?.matchOfScoreGameCompletedProceedToNextMatch()
        }
    }

    /**
     * Pressing anywhere on the dialog fades the view three parents up to almost transparent over
     * 400 ms and hides the game's labels and placeholders. Releasing restores both, so the player
     * can look at the table while holding. Returning true consumes the touch events.
     */
    private fun configureShowGameGesturesAndMessage() {
        _binding.showGameFieldMessage.text = localized(R.string.showGameFieldMessage)
        requireView().setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                (((this.view?.parent as View).parent as View).parent as View).animate().alpha(0.01f)?.setDuration(400)
                GameFragment.eventualGameFragment?.hidePlayerLabels()
                GameFragment.eventualGameFragment?.hideStockAndDiscardPilePlaceHolder()
            }
            if (event.action == MotionEvent.ACTION_UP) {
                (((this.view?.parent as View).parent as View).parent as View).animate().alpha(1.0f)?.setDuration(400)
                GameFragment.eventualGameFragment?.showPlayerLabels()
                GameFragment.eventualGameFragment?.showStockAndDiscardPilePlaceHolder()
            }
            true
        }
    }

    /**
     * Disables all six buttons at once so that no manual press races the automatic action. The
     * action then runs 200 ms later on the main thread.
     */
    private fun disableAllButtons(scores: EndGameAndScores, function: () -> Unit) {
        scores._binding.quitButton.isEnabled = false
        scores._binding.closeButton.isEnabled = false
        scores._binding.watchGameButton.isEnabled = false
        scores._binding.playAgainButton.isEnabled = false
        scores._binding.nextGameButton.isEnabled = false
        scores._binding.leaderboardsButton.isEnabled = false
        Handler(Looper.getMainLooper()).postDelayed({
            function()
        }, 200)
    }

    /**
     * Runs only under the continuous-play setting or the fake-human constant. A match waiting for
     * the next start goes to playNextMatch, a completed game goes to playAgain, and any other
     * state does nothing.
     */
    private fun playAutomaticallyNewOrNextGameIfRequiredByDebugSettings() {
        if (!(Settings.forceContinuosPlayAgainAndPlayNextGame || ModConstants.runningPlayingOnlineGamesWithAnAutomaRepresentingAFakeHuman)) return
        if (GameManager.eventualGame == null) return
        val game = GameManager.game

        if (game.infos.status == CGameStatus.playing && game.infos.substatus == CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart) {
            disableAllButtons(this) { playNextMatch() }
        } else if (game.infos.status == CGameStatus.completed) {
            disableAllButtons(this) { playAgain() }
        }
    }

    /**
     * Scrolls the visible score panel to its last entry. The hands panel and the no-panel case are
     * left as they are.
     */
    private fun scrollContentToEnd() {
        if (_binding.teamBasedScoresContainerView.visibility == View.VISIBLE) {
            (_binding.teamBasedScoresContainerView.getFragment<TeamBasedScoresFragment>()).scrollToEnd()
        } else if (_binding.playerHandsDetailsContainerView.visibility == View.VISIBLE) {
        } else if (_binding.playerBasedScoresContainerView.visibility == View.VISIBLE) {
            (_binding.playerBasedScoresContainerView.getFragment<PlayerBasedScoresFragment>()).scrollToEnd()
        }
    }

}
