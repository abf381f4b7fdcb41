/*
 * A non-cancelable, transparent dialog menu shown over a game. Each button dismisses the menu and
 * then forwards its action to the game fragment reached through GameFragment.eventualGameFragment.
 * While resumed, the instance is published through a weak reference in the companion object. Click
 * listeners call back through that reference and executeIfPossible, so one action runs per
 * instance until the click lock is reset. If no game exists when the view is inflated, the dialog
 * closes itself in onResume. A notification observer stays registered only while the remove-ads
 * purchase is not owned, and refreshes the restore button when purchase updates arrive.
 */
package com.telvezo.android.cards.gui.menu

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.databinding.ErrorMessageBinding
import com.telvezo.android.cards.databinding.FragmentSecondaryMenuBinding
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.gui.game.GameFragment
import com.telvezo.android.cards.startupmanager.modules.ModPurchaser
import com.telvezo.android.cards.startupmanager.modules.ModPurchasesChecker
import com.telvezo.android.cards.startupmanager.modules.postgametermination.PostGameTerminationShowRewardedAdAction
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
import com.telvezo.android.cards.utils.setDialogSize

import java.lang.ref.WeakReference

class SecondaryMenuFragment() : DialogFragment()
{
    private var _binding: FragmentSecondaryMenuBinding? = null

    /**
     * Non-null accessor, usable only after onCreateView has assigned _binding; reading it before
     * that throws.
     */
    private val binding get()               = _binding!!
    /**
     * Nullable view of the error message layout; yields null whenever no binding is inflated.
     */
    val errorMessageBinding: ErrorMessageBinding? get() = _binding?.errorMessage

    var dialogCloseListener: MyDialogCloseListener? = null
    /**
     * The listener is told only after the framework has finished its own dismissal.
     */
    override fun onDismiss(dialog: DialogInterface)
    {
        super.onDismiss(dialog)
        dialogCloseListener?.handleDialogClose(dialog)
    }

    /**
     * Cancels queued input on the view, then reports a repeat when fewer than threshold ms have
     * passed since the last recorded click. Example: last click at 5000 ms, new click at 5600 ms
     * gives 600 < 1000, so it is skipped and the stored time stays 5000; otherwise the new time is
     * stored.
     */
    private fun doubleClickSkipped(threshold: Long = 1000): Boolean
    {
        view?.cancelPendingInputEvents()
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < threshold) return true
        mLastClickTime = SystemClock.elapsedRealtime()
        return false
    }
    private var mLastClickTime: Long = 0
    /**
     * A nonzero time means a click was already accepted, and this blocks every later click on this
     * instance until the reset below.
     */
    private val oneButtonWasAlreadyPressedNoMoreClicksPermitted: Boolean get() = (mLastClickTime != 0L)
        /**
         * Called from the purchase completion callback so the menu accepts a click again after the
         * purchase flow returns.
         */
        internal fun resetOneButtonWasAlreadyPressedNoMoreClicksPermitted() { mLastClickTime = 0L }

    private var pleaseDismissMeImmediatelyAfterOpening: Boolean = false
    var dismissed: Boolean = false
        private set
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        _binding = FragmentSecondaryMenuBinding.inflate(inflater, container, false)
        // Only records the missing game here; the dismissal waits until onResume, when the dialog
        // is actually showing.
        if (GameManager.eventualGame == null) pleaseDismissMeImmediatelyAfterOpening = true
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val dialog = super.onCreateDialog(savedInstanceState)
        // With cancel disabled, back presses and outside touches leave the menu open; only the
        // button actions and dismissThisDialog close it.
        isCancelable = false
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    fun showButton(button: Button?)
    {
        button?.visibility = View.VISIBLE
        button?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        button?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        button?.requestLayout()
    }
    /**
     * Zeroing the size as well as hiding the button makes it take no room in the layout, where
     * INVISIBLE alone would keep its space.
     */
    fun hideButton(button: Button?)
    {
        button?.visibility = View.INVISIBLE
        button?.layoutParams?.width = 0
        button?.layoutParams?.height = 0
        button?.requestLayout()
    }

    // Only the first non-repeated click is executed; later clicks are ignored until reset
    private fun executeIfPossible(execute: () -> Unit)
    {
        if (oneButtonWasAlreadyPressedNoMoreClicksPermitted) return
        if (doubleClickSkipped()) return

        // Any visible error alert is cleared before the chosen action runs.
        ErrorAlert.hide()
        execute()
    }

    /**
     * Button references are cached from the binding in onViewCreated and cleared in onDestroyView.
     */
    private var resumeGameBtn: Button? = null
    private var suspendGameBtn: Button? = null
    private var quitGameBtn: Button? = null
    private var gameScoreBtn: Button? = null
    private var forceCrashButton: Button? = null
    private var showLeaderboardsBtn: Button? = null
    private var showGeoLeaderboardsBtn: Button? = null
    private var showSettingsBtn: Button? = null
    private var showHelpAndSupportBtn: Button? = null
    private var purchaseRestoreBtn: Button? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        setDialogSize()
        // A transparent window background lets only the inflated layout be seen.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        resumeGameBtn = binding.resumeGameButton
        suspendGameBtn = binding.suspendGameButton
        quitGameBtn = binding.quitGameButton
        gameScoreBtn = binding.gameScoresButton
        forceCrashButton = binding.forceCrashButton
        showHelpAndSupportBtn = binding.rulesAndSupportButton
        purchaseRestoreBtn = binding.purchaseRestore
        showSettingsBtn = binding.settingsButton
        showLeaderboardsBtn = binding.leaderboardsButton
        showGeoLeaderboardsBtn = binding.geoleaderboardsButton

        val game = GameManager.eventualGame
        val gameType = game?.infos?.type
        // The score button appears only for score-type games; with no game, gameType is null and
        // the button is hidden.
        if (gameType == CGameType.score) showButton(gameScoreBtn)
        else                             hideButton(gameScoreBtn)

        hideButton(forceCrashButton)

        // Listeners go through the published instance rather than this, so a click while the
        // fragment is paused, when the reference is null, does nothing.
        resumeGameBtn?.setOnClickListener { eventualSecondaryMenuFragment?.executeIfPossible { eventualSecondaryMenuFragment?.resumeGame() } }
        suspendGameBtn?.setOnClickListener { eventualSecondaryMenuFragment?.executeIfPossible { eventualSecondaryMenuFragment?.suspendGame() } }
        quitGameBtn?.setOnClickListener { eventualSecondaryMenuFragment?.executeIfPossible { eventualSecondaryMenuFragment?.quitGame() } }
        gameScoreBtn?.setOnClickListener { eventualSecondaryMenuFragment?.executeIfPossible { eventualSecondaryMenuFragment?.showGameScore() } }
        forceCrashButton?.setOnClickListener { }
        showLeaderboardsBtn?.setOnClickListener { eventualSecondaryMenuFragment?.executeIfPossible { eventualSecondaryMenuFragment?.openLeaderboards() } }
        showGeoLeaderboardsBtn?.setOnClickListener { eventualSecondaryMenuFragment?.executeIfPossible { eventualSecondaryMenuFragment?.openGeoLeaderboards() } }
        showSettingsBtn?.setOnClickListener { eventualSecondaryMenuFragment?.executeIfPossible { eventualSecondaryMenuFragment?.openSettings() } }
        showHelpAndSupportBtn?.setOnClickListener { eventualSecondaryMenuFragment?.executeIfPossible { eventualSecondaryMenuFragment?.openRulesAndSupport() } }
        if (purchaseRestoreBtn != null)
        {
            val fragment = this
            // The purchase action does not dismiss the menu; its completion callback lifts the
            // click lock so the other buttons work again.
            purchaseRestoreBtn?.setOnClickListener { eventualSecondaryMenuFragment?.executeIfPossible {
                ModPurchaser.purchaseToTurnOffAllAdsIfPossibleAndNecessary(fragment.requireActivity(), fragment.requireContext()) { fragment.resetOneButtonWasAlreadyPressedNoMoreClicksPermitted() }
            } }
        }

        refreshButtonsDependingOnPurchaseStatus()

        refreshx2DependingOnX2Status()
    }

    override fun onResume()
    {
        super.onResume()
        // Published on resume and cleared on pause and in onDestroyView, so only a resumed menu is
        // reachable from the companion object.
        weakPresentDialog = WeakReference(this)
        // Hides the system bars and removes dimming behind the dialog; dialog and window must
        // exist at this point.
        FragmentUtils.hideSystemUI(dialog!!.window!!)
        val params: WindowManager.LayoutParams = dialog!!.window!!.attributes
        params.dimAmount = 0.0f
        dialog!!.window!!.attributes = params
        if (pleaseDismissMeImmediatelyAfterOpening) { dismissThisDialog() }
    }
    override fun onPause()
    {
        super.onPause()
        weakPresentDialog = null
    }
    override fun onDestroyView()
    {
        super.onDestroyView()

        weakPresentDialog = null
        turnOffModPurchaseNotificationObserverIfNecessary()

        resumeGameBtn = null
        suspendGameBtn = null
        quitGameBtn = null
        gameScoreBtn = null
        showLeaderboardsBtn = null
        showGeoLeaderboardsBtn = null
        showSettingsBtn = null
        showHelpAndSupportBtn = null
        purchaseRestoreBtn = null
    }

    private fun refreshx2DependingOnX2Status()
    {
        // The x2 marker is shown faintly, at alpha 30 of 255, only when the rewarded premium is
        // assigned for today.
        if (PostGameTerminationShowRewardedAdAction.isRewardedAdPremiumAssignedForToday())
        {
            binding.x2.visibility = View.VISIBLE
            binding.x2.imageAlpha = 30
        }
        else binding.x2.visibility = View.INVISIBLE
    }

    /*  Mod_Purchaser block  */
    private var modPurchaseNotificationObserver: NotificationsObserver? = null
    private fun refreshButtonsDependingOnPurchaseStatus()
    {
        // GONE removes the restore button from layout entirely when the purchase interface is
        // meant to be hidden.
        purchaseRestoreBtn?.visibility = if (ModPurchasesChecker.hidePurchaseInterface()) View.GONE
        else View.VISIBLE
        registerOrUnregisterModPurchaseObserverIfNecessary()
    }
    private fun turnOffModPurchaseNotificationObserverIfNecessary()
    {
        if (modPurchaseNotificationObserver != null)
        {
            NotificationCenter.removeObserver(modPurchaseNotificationObserver!!)
            modPurchaseNotificationObserver = null
        }
    }
    /**
     * Once the remove-ads purchase is owned, the observer is removed. Otherwise it is registered,
     * but the null check keeps repeated refreshes from adding a second observer.
     */
    private fun registerOrUnregisterModPurchaseObserverIfNecessary()
    {
        if (ModPurchasesChecker.turnOffAllAdsPurchased())
        {
            turnOffModPurchaseNotificationObserverIfNecessary()
            return
        }

        if (modPurchaseNotificationObserver != null) return
        modPurchaseNotificationObserver = NotificationsObserver()
        NotificationCenter.addObserver(NotificationType.ONMDModPurchaserUpdated, modPurchaseNotificationObserver!!)
    }
    /**
     * Refreshes go through the weak reference, so an update that arrives while no menu is resumed
     * changes nothing.
     */
    private class NotificationsObserver: BroadcastReceiver()
    {
        override fun onReceive(context: Context?, intent: Intent?)
        {
            eventualSecondaryMenuFragment?.refreshButtonsDependingOnPurchaseStatus()
        }
    }

    /**
     * dismissAllowingStateLoss lets the dismissal go ahead even after state has been saved; the
     * public flag then records it.
     */
    fun dismissThisDialog()
    {
        dismissAllowingStateLoss()
        dismissed = true
    }
    /**
     * Every action below first closes the menu, then forwards to the game fragment. If no game
     * fragment exists, only the close happens.
     */
    internal fun resumeGame() { dismissThisDialog() }
    internal fun openRulesAndSupport()
    {
        dismissThisDialog()
        GameFragment.eventualGameFragment?.openRulesAndSupport()
    }
    internal fun suspendGame()
    {
        dismissThisDialog()
        GameFragment.eventualGameFragment?.suspendCurrentGameIfPossible()
    }
    internal fun quitGame()
    {
        dismissThisDialog()
        GameFragment.eventualGameFragment?.interruptGameIfPlayerConfirms()
    }
    internal fun showGameScore()
    {
        dismissThisDialog()
        // Passes true to request the game-completed screen from the menu.
        GameFragment.eventualGameFragment?.showGameCompletedControllerIfNecessary(true)
    }
    internal fun openSettings()
    {
        dismissThisDialog()
        GameFragment.eventualGameFragment?.openSettings()
    }
    fun openLeaderboards()
    {
        dismissThisDialog()
        GameFragment.eventualGameFragment?.openLeaderboards()
    }
    fun openGeoLeaderboards()
    {
        dismissThisDialog()
        GameFragment.eventualGameFragment?.openGeoLeaderboards()
    }

    /**
     * Holds the weak reference to the resumed menu, so static callers can reach it without keeping
     * a destroyed fragment alive.
     */
    companion object
    {
        private var weakPresentDialog: WeakReference<SecondaryMenuFragment>? = null
        val eventualSecondaryMenuFragment: SecondaryMenuFragment? get() = weakPresentDialog?.get()
        fun view(): View? = eventualSecondaryMenuFragment?.view
        // True only between onResume and onPause/onDestroyView of a menu that has not yet been
        // collected.
        fun isCurrentlyOnScreen(): Boolean = eventualSecondaryMenuFragment != null
    }
}
