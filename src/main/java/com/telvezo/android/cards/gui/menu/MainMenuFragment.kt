/*
 * Main menu screen that turns taps into offline games, online match dialogs, leaderboards,
 * settings, help, purchase, update and quit navigation, and reacts to app-wide notifications. Taps
 * go through one-off click listeners. The four play buttons first raise a wait overlay that
 * swallows touches, then pass a consent check, and the cancel and failure callbacks hide the
 * overlay and call reEnableButtonListeners. Offline games are created on an IO coroutine and then
 * reached by navigation on the main thread. Online games run a precheck, load the player's
 * in-progress or suspended matches and open a starter or selector dialog, whose close comes back
 * through handleDialogClose. A NotificationsObserver receiver forwards each notification to the
 * fragment held in a companion weak reference; it is registered per view for ads, purchases and
 * the x2 badge, and once through a companion field for online match events.
 */
package com.telvezo.android.cards.gui.menu

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController
import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.cardsserverapi.dto.onlinematch2.OnlineMatch2Dto
import com.telvezo.android.cards.databinding.ErrorMessageBinding
import com.telvezo.android.cards.databinding.FragmentMainMenuBinding
import com.telvezo.android.cards.databinding.LeaderboardUpdatedBinding
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameMode
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gui.DialogManager
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.gui.onlinegamestarter.OnlineMatchStarterFragment
import com.telvezo.android.cards.gui.onlinegamestarter.OnlineMatchesSelectorFragment
import com.telvezo.android.cards.onmonlinematch2manager.ModONMRemoteNotificationsListener
import com.telvezo.android.cards.onmonlinematch2manager.ONMOnlineMatch2Manager
import com.telvezo.android.cards.onmonlinematch2manager.ReceivedOnlineGameInvitationParams
import com.telvezo.android.cards.onmonlinematch2manager.ReceivedOnlineGameResumeFromSuspensionParams
import com.telvezo.android.cards.startupmanager.modules.ModAdvertisements
import com.telvezo.android.cards.startupmanager.modules.ModAppUpdater
import com.telvezo.android.cards.startupmanager.modules.ModAskConsentGoogleCMP
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.startupmanager.modules.ModPlayOnline
import com.telvezo.android.cards.startupmanager.modules.ModPurchasesChecker
import com.telvezo.android.cards.startupmanager.modules.ModReachability
import com.telvezo.android.cards.startupmanager.modules.ModUserBehaviorAtFirstStartupTracker
import com.telvezo.android.cards.startupmanager.modules.TrackingAtFirstStartupButtonID
import com.telvezo.android.cards.startupmanager.modules.postappstartup.ModPostAppStartup
import com.telvezo.android.cards.startupmanager.modules.postgametermination.PostGameTerminationShowRewardedAdAction
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.showQuitButtonOnAndroidMenu
import com.telvezo.android.cards.utils.OnOneOffClickListener
import com.telvezo.android.cards.utils.endIgnoringInteractionEventsIfNecessary
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.setOnOneOffClickListener
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Also a MyDialogCloseListener: the starter and selector dialogs it opens report their close to
 * handleDialogClose.
 */
class MainMenuFragment : Fragment(), MyDialogCloseListener {

    /**
     * Holds state shared by every instance: the single online-match observer and a weak pointer to
     * the latest fragment that created a view.
     */
    companion object {
        /**
         * Kept in the companion so it outlives each fragment.
         * registerStartingAndResumingOnlineGameObservers creates it only while it is null, so the
         * six online-match notification types are subscribed once, however many views or instances
         * are created.
         */
        private var startingOrResumingNotificationObserver: NotificationsObserver? = null

        /**
         * Set in onCreateView to the newest instance. Being weak, it does not keep a fragment in
         * memory, and get() returns null once the fragment is collected. NotificationsObserver
         * reaches the fragment only through this.
         */
        private var weakMainMenuFragment: WeakReference<MainMenuFragment>? = null
        /**
         * Returns null when no view was ever created or the fragment has been collected; callers
         * use ?. so nothing happens then.
         */
        fun getEventualMainMenuFragment(): MainMenuFragment? {
            return weakMainMenuFragment?.get()
        }
        /**
         * Property form of the same lookup. JvmName renames its getter because the default getter
         * name would clash on the JVM with getEventualMainMenuFragment().
         */
        @get:JvmName("eventualMainMenuFragmentRef")
        val eventualMainMenuFragment: MainMenuFragment? get() = weakMainMenuFragment?.get()

    }

    /**
     * Backing binding, non-null only from onCreateView to onDestroyView. Code that may run after
     * the view is gone uses _binding?. so that it becomes a no-op.
     */
    private var _binding: FragmentMainMenuBinding? = null

    /**
     * Non-null only while waiting for the advertisements-ready notification;
     * turnOffModAdvertisementsObserverIfNecessary removes it and sets it back to null.
     */
    private var modAdvertisementsNotificationObserver: NotificationsObserver? = null

    /**
     * Non-null while purchase updates still matter;
     * registerOrUnregisterModPurchaseObserverIfNecessary drops it once turnOffAllAdsPurchased is
     * true.
     */
    private var modPurchaseNotificationObserver: NotificationsObserver? = null
    /**
     * Registered once per view by registerX2ObserverIfNecessary; removed and set to null in
     * onDestroyView.
     */
    private var x2NotificationObserver: NotificationsObserver? = null

    /**
     * Button references copied from the binding in onViewCreated, so that playANewOfflineGame and
     * pressPurchaseButtonIfPossible can trigger the same click path with performClick. All of them
     * stay null until onViewCreated runs.
     */
    private var playScoreGameOfflineBtn: Button? = null
    private var playSingleGameOfflineBtn: Button? = null
    private var playSingleGameOnlineBtn: Button? = null
    private var playScoreGameOnlineBtn: Button? = null
    private var showLeaderboardsBtn: Button? = null
    private var showGeoLeaderboardsBtn: Button? = null
    private var showSettingsBtn: Button? = null
    private var showHelpAndSupportBtn: Button? = null
    private var purchaseRestoreBtn: Button? = null
    private var updateBtn: Button? = null
    private var quitBtn: Button? = null


    // This property is only valid between onCreateView and
    // onDestroyView.
    val leaderboardUpdatedBinding: LeaderboardUpdatedBinding? get() = _binding?.leaderboardUpdated

    /**
     * Null outside the view's lifetime, like leaderboardUpdatedBinding.
     */
    val errorMessageBinding: ErrorMessageBinding? get() = _binding?.errorMessage

    /**
     * Throws NullPointerException when read before onCreateView or after onDestroyView, so use it
     * only in code that runs while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * One Job is the parent of both scopes, so cancelling it would stop coroutines in both. Work
     * launched in scopeIO hops back through scopeMainThread for navigation.
     */
    private val job = Job()
    private val scopeMainThread = CoroutineScope(job + Dispatchers.Main)

    /**
     * Runs GameManager's offline game creation off the main thread.
     */
    private val scopeIO = CoroutineScope(job + Dispatchers.IO)

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        // Inflated with attachToParent set to false because the fragment framework attaches the
        // returned root.
        _binding = FragmentMainMenuBinding.inflate(inflater, container, false)

        // Every new view makes this instance the target of NotificationsObserver, replacing any
        // earlier instance.
        weakMainMenuFragment = WeakReference(this)

        // hideSystemUI runs again on each onResume, there without the root view.
        FragmentUtils.hideSystemUI(requireActivity().window, binding.root)

        return binding.root

    }

    /**
     * Runs before every button action and clears any error alert left from an earlier action.
     */
    private fun commonButtonPreExecute() {
        ErrorAlert.hide()
    }

    /**
     * Reports the tapped button to the first-startup tracker, then runs execute. The four play
     * buttons do not go through this wrapper. Being internal, it can be called elsewhere in the
     * module.
     */
    internal fun commonButtonExecute(buttonID: TrackingAtFirstStartupButtonID, execute: () -> Unit) {
        ModUserBehaviorAtFirstStartupTracker.trackOnServerIfFirstButtonPressedAtFirstStartupWithButtonID(buttonID)
        execute()
    }


    /**
     * Returns the menu to an idle state: resets the one-off listeners so the buttons respond
     * again, discards any preloaded text-only interstitial and hides the wait overlay.
     */
    internal fun patchPerQuandoGiocatoreEsceDalGiocoMentreEVisibileSulloSchermoAdDiInizioPartitaEQuandoRientraIlGiocoEInUnoStatoStrampalato() {
        reEnableButtonListeners()
        ModAdvertisements.resetEventualPreloadedTextOnlyInterstitial()
        hideWaitPleaseView()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        playSingleGameOfflineBtn = binding.playSingleGameOfflineBtn
        playScoreGameOfflineBtn = binding.playScoreGameOfflineBtn
        playSingleGameOnlineBtn = binding.playSingleGameOnlineBtn
        playScoreGameOnlineBtn = binding.playScoreGameOnlineBtn
        showLeaderboardsBtn = binding.leaderboards
        showGeoLeaderboardsBtn = binding.geoleaderboards
        showSettingsBtn = binding.settingsButton
        showHelpAndSupportBtn = binding.rulesAndSupportButton
        purchaseRestoreBtn = binding.purchaseRestore
        updateBtn = binding.updateButton
        quitBtn = binding.quitButton

        // All four play buttons follow one pattern. The pre-execution step clears errors and shows
        // the wait overlay at once. Then execute runs the ModAskConsentGoogleCMP gate with a
        // proceed action and a cancel callback that hides the overlay and re-enables the
        // listeners. Only the proceed action differs between them.
        playSingleGameOfflineBtn?.let {
            it.setOnOneOffClickListener(
                    onOneOffPreExecution = {
                        commonButtonPreExecute()
                        internalShowWaitPleaseView()
                    }, execute = {
                ModAskConsentGoogleCMP.proceedOnlyIf_PurchasedOrGaveConsent_Or_NotPurchasedAndNotGaveConsentAndThisIsHisFirstMatchToday(
                        requireContext(),
                        PlaySingleOfflineAction(this),
                        { hideWaitPleaseViewAndReEnableButtonListeners() }
                )
            }
            )
        }

        playScoreGameOfflineBtn?.let {
            it.setOnOneOffClickListener(
                    onOneOffPreExecution = {
                        commonButtonPreExecute()
                        internalShowWaitPleaseView()
                    }, execute = {
                ModAskConsentGoogleCMP.proceedOnlyIf_PurchasedOrGaveConsent_Or_NotPurchasedAndNotGaveConsentAndThisIsHisFirstMatchToday(
                        requireContext(),
                        { startScoreOfflineGame() },
                        { hideWaitPleaseViewAndReEnableButtonListeners() }
                )
            }
            )
        }

        playSingleGameOnlineBtn?.let {
            it.setOnOneOffClickListener(
                    onOneOffPreExecution = {
                        commonButtonPreExecute()
                        internalShowWaitPleaseView()
                    }, execute = {
                ModAskConsentGoogleCMP.proceedOnlyIf_PurchasedOrGaveConsent_Or_NotPurchasedAndNotGaveConsentAndThisIsHisFirstMatchToday(
                        requireContext(),
                        { startSingleOnlineGame() },
                        { hideWaitPleaseViewAndReEnableButtonListeners() }
                )
            }
            )
        }

        playScoreGameOnlineBtn?.let {
            it.setOnOneOffClickListener(
                    onOneOffPreExecution = {
                        commonButtonPreExecute()
                        internalShowWaitPleaseView()
                    }, execute = {
                ModAskConsentGoogleCMP.proceedOnlyIf_PurchasedOrGaveConsent_Or_NotPurchasedAndNotGaveConsentAndThisIsHisFirstMatchToday(
                        requireContext(),
                        { startScoreOnlineGame() },
                        { hideWaitPleaseViewAndReEnableButtonListeners() }
                )
            }
            )
        }

        // The remaining buttons raise no wait overlay and no consent gate. They go through
        // commonButtonExecute so the tap is tracked, then open their screen.
        showLeaderboardsBtn?.let {
            it.setOnOneOffClickListener(
                    onOneOffPreExecution = {
                        commonButtonPreExecute()
                    }, execute = {
                commonButtonExecute(TrackingAtFirstStartupButtonID.openLeaderboardsPanel) {
                    openLeaderboards()
                }
            }
            )
        }

        showGeoLeaderboardsBtn?.let {
            it.setOnOneOffClickListener(
                    onOneOffPreExecution = {
                        commonButtonPreExecute()
                    }, execute = {
                commonButtonExecute(TrackingAtFirstStartupButtonID.openGeoLeaderboardsPanel) {
                    // Geo leaderboards first need location permission, which is handled by
                    // onClickRequestPermissionForGeoleaderboards.
                    onClickRequestPermissionForGeoleaderboards()
                }
            }
            )
        }
        showSettingsBtn?.let {
            it.setOnOneOffClickListener(
                    onOneOffPreExecution = {
                        commonButtonPreExecute()
                    }, execute = {
                commonButtonExecute(TrackingAtFirstStartupButtonID.openSettingsPanel) {
                    // Settings and help need no network, login or permission and navigate straight
                    // away.
                    findNavController().navigate(MainMenuFragmentDirections.actionMainMenuFragmentToSettingsFragment())
                }
            }
            )
        }
        showHelpAndSupportBtn?.let {
            it.setOnOneOffClickListener(
                    onOneOffPreExecution = {
                        commonButtonPreExecute()
                    }, execute = {
                commonButtonExecute(TrackingAtFirstStartupButtonID.openRulesAndSupportPanel) {
                    findNavController().navigate(MainMenuFragmentDirections.actionMainMenuFragmentToRulesAndSupportFragment())
                }
            }
            )
        }

        // Purchase, update and quit pass true as the first argument of setOnOneOffClickListener;
        // the other buttons do not.
        purchaseRestoreBtn?.let {
            it.setOnOneOffClickListener(
                    true,
                    onOneOffPreExecution = {
                        commonButtonPreExecute()
                    }, execute = {
                commonButtonExecute(TrackingAtFirstStartupButtonID.openPurchasePanel) {
                    findNavController().navigate(MainMenuFragmentDirections.actionMainMenuFragmentToPurchaseFragment())
                }
            }
            )
        }

        updateBtn?.let {
            it.setOnOneOffClickListener(
                    true,
                    onOneOffPreExecution = {
                        commonButtonPreExecute()
                    }, execute = {
                commonButtonExecute(TrackingAtFirstStartupButtonID.updateOnGooglePlayStore) {
                    ModAppUpdater.openGooglePlayStoreForUpdate()
                }
            }
            )
        }

        quitBtn?.let {
            it.setOnOneOffClickListener(
                    true,
                    onOneOffPreExecution = {
                        commonButtonPreExecute()
                    }, execute = {
                commonButtonExecute(TrackingAtFirstStartupButtonID.quitButton) {
                    // finishAffinity finishes this activity and the activities below it in the
                    // task that share its affinity.
                    requireActivity().finishAffinity()
                }
            }
            )
        }

        // The overlay stays enabled and its touch listener returns true, so while it is VISIBLE
        // taps never reach the buttons under it.
        _binding?.loadingOnlineGame?.isEnabled = true
        // the wait-please overlay swallows every touch
        _binding?.loadingOnlineGame?.setOnTouchListener { v, event ->
            true
        }

        // Each refresh below sets the current UI state and, where needed, subscribes to the
        // notification that repeats it later. Post-app-startup actions run last, possibly after
        // polling.
        showOrHideBannerAdIfPossibleAndNecessary()

        refreshx2DependingOnX2Status()

        registerStartingAndResumingOnlineGameObservers()

        refreshButtonsDependingOnPurchaseStatus()

        refreshButtonsDependingOnSettings()

        executeEventualPostAppStartupActionsIfPossibleAndNecessary()
    }


    private fun registerStartingAndResumingOnlineGameObservers() {
        //since onviewcreated might be called more than one time, if observers have always to be enabled, they should be enabled only if they are not already enabled
        if (startingOrResumingNotificationObserver == null) {
            startingOrResumingNotificationObserver = NotificationsObserver()
            NotificationCenter.addObserver(NotificationType.ONMDOnlineMatchResumeExistingGame, startingOrResumingNotificationObserver!!)
            NotificationCenter.addObserver(NotificationType.ONMDOnlineMatchStartNewGame, startingOrResumingNotificationObserver!!)
            // GameModelIsReady and ResumeExistingGame both lead to resumeOnlineMatch, and
            // StartNewGame opens the starter dialog. The three remote-notification types accept an
            // invitation, accept a resume, or only hide the overlay.
            NotificationCenter.addObserver(NotificationType.ONMDOnlineMatchGameModelIsReadyProceedToGameFragment, startingOrResumingNotificationObserver!!)
            NotificationCenter.addObserver(NotificationType.ModONMRemoteNotificationsListener_AcceptedOnlineGameResumeFromSuspensionNotification, startingOrResumingNotificationObserver!!)
            NotificationCenter.addObserver(NotificationType.ModONMRemoteNotificationsListener_AcceptedOnlineGameInvitaionNotification, startingOrResumingNotificationObserver!!)
            NotificationCenter.addObserver(NotificationType.ModONMRemoteNotificationsListener_AutomaticallyRefusedOnlineGameInvitationNotification, startingOrResumingNotificationObserver!!)
        }
    }


    /**
     * GameManager creation blocks only the IO thread, and the navigation step is launched only
     * after it returns.
     */
    internal fun startSingleOfflineGame() {
        scopeIO.launch {

            GameManager.startSingleGameOffline()

            scopeMainThread.launch {
                navigateToGameFragmentAfterSingleOfflineStart(this@MainMenuFragment)
            }

        }
    }

    /**
     * Navigates only while the main menu is the current destination, checked by its label, so a
     * late coroutine cannot navigate from another screen or navigate twice. findNavController
     * throws IllegalStateException when the fragment has no NavController, and that case is
     * ignored.
     */
    private fun navigateToGameFragmentAfterSingleOfflineStart(fragment: MainMenuFragment) {
        try {
            val currentDestination = fragment.findNavController().currentDestination as? FragmentNavigator.Destination
            if (currentDestination?.label == "fragment_main_menu") {
                val action = MainMenuFragmentDirections.actionMainMenuFragmentToGameFragment()
                fragment.findNavController().navigate(action)
            }
        } catch (e: java.lang.IllegalStateException) {
            //nothing
        }
    }


    /**
     * Same two-step pattern as startSingleOfflineGame, for a score game.
     */
    internal fun startScoreOfflineGame() {
        scopeIO.launch {

            GameManager.startScoreGameOffline()

            scopeMainThread.launch {
                navigateToGameFragmentAfterScoreOfflineStart(this@MainMenuFragment)
            }

        }
    }

    /**
     * Same guard as navigateToGameFragmentAfterSingleOfflineStart.
     */
    private fun navigateToGameFragmentAfterScoreOfflineStart(fragment: MainMenuFragment) {
        try {
            val currentDestination = fragment.findNavController().currentDestination as? FragmentNavigator.Destination
            if (currentDestination?.label == "fragment_main_menu") {
                val action = MainMenuFragmentDirections.actionMainMenuFragmentToGameFragment()
                fragment.findNavController().navigate(action)
            }
        } catch (e: java.lang.IllegalStateException) {
            //nothing
        }
    }

    /**
     * Three-step online start: a precheck, then a load of the player's in-progress or suspended
     * single matches. An empty list opens a new-match starter dialog, and a non-empty one opens
     * the selector. The error callback of either step hides the overlay and re-enables the
     * buttons. Example: two suspended matches give a list of size 2, so the selector opens with
     * both.
     */
    private fun startSingleOnlineGame() {

        ModPlayOnline.precheckPlayOnlineGameIfPossible(
                {
                    ONMOnlineMatch2Manager.loadGamesOnlineInProgressOrSuspendedStatus(CGameType.single,
                            { onlineMatches ->
                                if (onlineMatches.isEmpty()) {
                                    showOnlineMatchStarter(CGameType.single)
                                } else {
                                    showOnlineMatchSelector(onlineMatches)
                                }
                            },
                            {
                                hideWaitPleaseViewAndReEnableButtonListeners()
                            })
                },
                {
                    hideWaitPleaseViewAndReEnableButtonListeners()
                })
    }

    /**
     * Same flow as startSingleOnlineGame, using CGameType.score for both the load and the starter.
     */
    private fun startScoreOnlineGame() {

        ModPlayOnline.precheckPlayOnlineGameIfPossible(
                {
                    ONMOnlineMatch2Manager.loadGamesOnlineInProgressOrSuspendedStatus(CGameType.score,
                            { onlineMatches ->
                                if (onlineMatches.isEmpty()) {
                                    showOnlineMatchStarter(CGameType.score)
                                } else {
                                    showOnlineMatchSelector(onlineMatches)
                                }
                            },
                            {
                                hideWaitPleaseViewAndReEnableButtonListeners()
                            })
                },
                {
                    hideWaitPleaseViewAndReEnableButtonListeners()
                })
    }


    /**
     * Once all ads are turned off by purchase, no further purchase updates are needed, so the
     * observer is removed. Otherwise the early return keeps at most one observer registered.
     */
    private fun registerOrUnregisterModPurchaseObserverIfNecessary() {
        if (ModPurchasesChecker.turnOffAllAdsPurchased()) {
            turnOffModPurchaseNotificationObserverIfNecessary()
            return
        }

        if (modPurchaseNotificationObserver != null) {
            return
        }

        modPurchaseNotificationObserver = NotificationsObserver()
        NotificationCenter.addObserver(NotificationType.ONMDModPurchaserUpdated, modPurchaseNotificationObserver!!)
    }

    private fun refreshButtonsDependingOnPurchaseStatus() {
        // Runs on each view creation and again on every ONMDModPurchaserUpdated notification; GONE
        // removes the button from the layout.
        purchaseRestoreBtn?.visibility = if (ModPurchasesChecker.hidePurchaseInterface()) View.GONE else View.VISIBLE


        registerOrUnregisterModPurchaseObserverIfNecessary()
    }

    private fun refreshButtonsDependingOnUpdateAvailableStatus() {
        // Called from onResume after a 1000 ms delay rather than from onViewCreated.
        updateBtn?.visibility = if (ModAppUpdater.showUpdateNeededButton()) View.VISIBLE else View.GONE
    }

    private fun refreshButtonsDependingOnSettings() {
        // Read only in onViewCreated, so a changed setting shows up on the next view creation.
        quitBtn?.visibility = if (Settings.showQuitButtonOnAndroidMenu) View.VISIBLE else View.GONE
    }

    private fun refreshx2DependingOnX2Status() {
        // When today's rewarded premium is assigned, the x2 badge shows faintly: alpha 255.0 ×
        // 0.12 = 30.6, which toInt truncates to 30 of 255. Otherwise INVISIBLE hides it but keeps
        // its space in the layout.
        if (PostGameTerminationShowRewardedAdAction.isRewardedAdPremiumAssignedForToday()) {
            _binding?.x2?.visibility = View.VISIBLE
            _binding?.x2?.imageAlpha = (255.0 * 0.12).toInt()
        } else {
            _binding?.x2?.visibility = View.INVISIBLE
        }

        // Registered in either state, so a later x2-enabled notification can show the badge
        // without recreating the view.
        registerX2ObserverIfNecessary()
    }

    private fun registerX2ObserverIfNecessary() {
        if (x2NotificationObserver != null) {
            return
        }
        x2NotificationObserver = NotificationsObserver()
        NotificationCenter.addObserver(NotificationType.PostGameTerminationShowRewardedAdAction_x2bonus_enabled, x2NotificationObserver!!)
    }


    /**
     * If ModAdvertisements is ready, the waiting observer is removed and the banner is shown or
     * hidden in bannerAdsLayout, given menuLayout's current width. If not, an observer is
     * registered for ONMDModAdvertisementsReady, and its handler calls this method again.
     */
    private fun showOrHideBannerAdIfPossibleAndNecessary() {
        if (ModAdvertisements.ready) {

            turnOffModAdvertisementsObserverIfNecessary()

            ModAdvertisements.showOrHideBannerAdIfPossibleAndNecessary(
                    false,
                    requireContext(),
                    requireActivity(),
                    binding.menuLayout.width.toFloat(),
                    binding.bannerAdsLayout,
                    {}
            )

        } else {

            modAdvertisementsNotificationObserver = NotificationsObserver()
            NotificationCenter.addObserver(NotificationType.ONMDModAdvertisementsReady, modAdvertisementsNotificationObserver!!)
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onResume() {
        super.onResume()

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen decorations while this
        // menu is resumed; onPause clears it again.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        FragmentUtils.hideSystemUI(requireActivity().window)

        // On every resume, the activity's launch extras are handed to the remote-notification
        // listener, with null as the second argument.
        ModONMRemoteNotificationsListener.processBackgroundMessageReceivedIfNecessary(activity?.intent?.extras, null)

        // Refreshes the update button 1000 ms after resume, on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            refreshButtonsDependingOnUpdateAvailableStatus()
        }, 1000)
    }

    override fun onPause() {
        super.onPause()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    /**
     * The advertisement, purchase and x2 observers are removed; a new view registers them again.
     * The static online-match observer stays registered.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        turnOffModAdvertisementsObserverIfNecessary()
        turnOffModPurchaseNotificationObserverIfNecessary()
        // removeObserver is given the field even when it is null, whereas the two helpers below
        // check for null first.
        NotificationCenter.removeObserver(x2NotificationObserver)
        x2NotificationObserver = null

        // Cleared after the observers are removed. From here on binding throws and the _binding?.
        // accessors return null.
        _binding = null

    }


    private fun turnOffModPurchaseNotificationObserverIfNecessary() {
        if (modPurchaseNotificationObserver != null) {
            NotificationCenter.removeObserver(modPurchaseNotificationObserver!!)
            modPurchaseNotificationObserver = null
        }
    }

    private fun turnOffModAdvertisementsObserverIfNecessary() {
        if (modAdvertisementsNotificationObserver != null) {
            NotificationCenter.removeObserver(modAdvertisementsNotificationObserver!!)
            modAdvertisementsNotificationObserver = null
        }
    }

    /**
     * Registered as a property initializer, so the launcher exists before the fragment starts, as
     * the Activity Result API requires. A granted result opens the geo leaderboards; a denied one
     * shows a localized error and resets the listeners.
     */
    private val requestGeoLeaderboardsPermissionLauncher: ActivityResultLauncher<String> =
            registerForActivityResult(
                    ActivityResultContracts.RequestPermission()
            ) { isGranted: Boolean ->
                if (isGranted) {
                    openGeoLeaderboards()

                } else {
                    ErrorAlert.show(localized(R.string.cannotShowGeoLeaderboardsMissingLocationAuthorization))
                    reEnableButtonListeners()
                }
            }

    /**
     * An already granted permission opens the screen directly. Otherwise the rationale branch and
     * the plain branch both launch the same request, and the result arrives in
     * requestGeoLeaderboardsPermissionLauncher.
     */
    internal fun onClickRequestPermissionForGeoleaderboards() {
        when {
            ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED -> {
                // You can use the API that requires the permission.

                openGeoLeaderboards()
            }
            ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) -> {
                requestGeoLeaderboardsPermissionLauncher.launch(
                        Manifest.permission.ACCESS_FINE_LOCATION)

            }
            else -> {
                // You can directly ask for the permission.
                // The registered ActivityResultCallback gets the result of this request.
                requestGeoLeaderboardsPermissionLauncher.launch(
                        Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    /**
     * Requires a Google Play Games login before navigating; a failed or cancelled login only
     * re-enables the buttons.
     */
    private fun openGeoLeaderboards() {

        ModGooglePlayGames.askForLoginToGooglePlayGamesThenExecute(
                ModGooglePlayGames.Purpose.SHOW_LEADERBOARD,
                {
                    findNavController().navigate(MainMenuFragmentDirections.actionMainMenuFragmentToGeoLeaderaboardsFragment())
                },
                {
                    reEnableButtonListeners()
                }
        )

    }


    /**
     * Checks network reachability, then the Play Games login, then navigates; a failure at either
     * step only resets the listeners.
     */
    fun openLeaderboards() {
        ModReachability.proceedIfNetworkIsReachable(
                {
                    ModGooglePlayGames.askForLoginToGooglePlayGamesThenExecute(
                            ModGooglePlayGames.Purpose.SHOW_LEADERBOARD,
                            {
                                findNavController().navigate(MainMenuFragmentDirections.actionMainMenuFragmentToLeaderboardsFragment())
                            },
                            {
                                reEnableButtonListeners()
                            }
                    )
                },
                {
                    reEnableButtonListeners()
                }
        )
    }

    /**
     * Starts another game of the given mode and type. Modes other than online and offline are
     * ignored.
     */
    fun playANewGame(gameMode: CGameMode, gameType: CGameType) {
        if (gameMode == CGameMode.online) {
            playANewOnlineGame(gameType)
        } else if (gameMode == CGameMode.offline) {
            playANewOfflineGame(gameType)
        }
    }

    /**
     * Simulates a tap, so the consent gate and wait overlay run exactly as for a user tap. Nothing
     * happens while the button fields are still null, and types other than single and score are
     * ignored.
     */
    private fun playANewOfflineGame(gameType: CGameType) {
        when (gameType) {
            CGameType.single -> {
                playSingleGameOfflineBtn?.performClick()
            }
            CGameType.score -> {
                playScoreGameOfflineBtn?.performClick()
            }
            else -> {}
        }
    }


    /**
     * Same simulated tap, for the purchase screen.
     */
    fun pressPurchaseButtonIfPossible() {
        purchaseRestoreBtn?.performClick()
    }

    /**
     * Online starts call the start methods directly instead of performClick, so no wait overlay is
     * raised first and no consent gate runs.
     */
    internal fun playANewOnlineGame(gameType: CGameType) {
        // The finished online match is reported complete and left first.
        GameManager.destroy()
        when (gameType) {
            CGameType.single -> {
                startSingleOnlineGame()
            }
            CGameType.score -> {
                startScoreOnlineGame()
            }
            else -> {}
        }
    }


    /**
     * Polls every 300 ms on the main looper until ModPostAppStartup is ready, then runs its
     * pending actions once with an empty completion.
     */
    private fun executeEventualPostAppStartupActionsIfPossibleAndNecessary() {

        if (ModPostAppStartup.ready.not()) {

            Handler(Looper.getMainLooper()).postDelayed({
                executeEventualPostAppStartupActionsIfPossibleAndNecessary()
            }, 300)
            return
        }

        ModPostAppStartup.executeIfNecessary({})
    }

    /*
    * called by the notification observer
    * */
    private fun acceptedIncomingOnlineGameInvitation(invitationParams: ReceivedOnlineGameInvitationParams) {

        this.showWaitPleaseView {
            ONMOnlineMatch2Manager.acceptIncomingOnlineGameInvitation(invitationParams) {
                hideWaitPleaseViewAndReEnableButtonListeners()
            }
        }

    }

    /*
    * called by the notification observer
    * */
    private fun acceptedIncomingOnlineGameResumeFromSuspension(resumeFromSuspensionParams: ReceivedOnlineGameResumeFromSuspensionParams) {

        this.showWaitPleaseView {
            ONMOnlineMatch2Manager.acceptIncomingOnlineGameResumeFromSuspension(resumeFromSuspensionParams) {
                hideWaitPleaseViewAndReEnableButtonListeners()
            }
        }

    }

    /**
     * Does nothing when the fragment is not attached to an activity, so requireActivity below does
     * not throw. Setting this as dialogCloseListener sends the dialog's close to
     * handleDialogClose.
     */
    internal fun showOnlineMatchSelector(onlineMatches: List<OnlineMatch2Dto>) {
        if (activity != null) {
            val onlineMatchesSelectorFragment = OnlineMatchesSelectorFragment(onlineMatches)
            onlineMatchesSelectorFragment.dialogCloseListener = this
            DialogManager.show(
                    requireActivity(),
                    onlineMatchesSelectorFragment,
                    "OnlineMatchesSelectorFragment"
            )
        }
    }


    /*
    * called by the notification observer
    * */
    private fun showOnlineMatchStarter(gameType: CGameType, acceptingInvitation: Boolean = false, invitationParams: ReceivedOnlineGameInvitationParams? = null) {
        if (activity != null) {
            val onlineMatchStarterFragment = OnlineMatchStarterFragment()

            onlineMatchStarterFragment.assignOpeningParameters(gameType, acceptingInvitation, invitationParams)

            onlineMatchStarterFragment.dialogCloseListener = this
            DialogManager.show(
                    requireActivity(),
                    onlineMatchStarterFragment,
                    "OnlineMatchesStarterFragment"
            )
        }
    }


    /*
    * called by the notification observer
    * */
    internal fun resumeOnlineMatch(remoteMatchID:String, isAcceptingInvitation: Boolean = false, invitationParams: ReceivedOnlineGameInvitationParams? = null) {

        // Acts only when the current game has the given remoteMatchID and the main menu is the
        // current destination; otherwise the call is ignored. Example: a notification for match B
        // while match A is loaded does nothing.
        if ( GameManager.eventualGame != null){
            if (GameManager.eventualGame?.remoteMatchID == remoteMatchID) {
                val currentDestination = findNavController().currentDestination as? FragmentNavigator.Destination
                if (currentDestination?.label == "fragment_main_menu") {

                    // An accepted invitation for an online game reopens the starter dialog in
                    // accepting mode with the game's own type; any other case goes straight to the
                    // game screen.
                    if ( isAcceptingInvitation && GameManager.eventualGame!!.infos.isOnlineGame ) {
                        showOnlineMatchStarter(GameManager.eventualGame!!.infos.type, true, invitationParams)
                    } else {
                        val action = MainMenuFragmentDirections.actionMainMenuFragmentToGameFragment()
                        findNavController().navigate(action)
                    }
                }
            }
        }
    }



    /**
     * Direct visibility switches for the main thread; they do nothing once the view is gone.
     */
    private fun internalShowWaitPleaseView() {
        _binding?.loadingOnlineGame?.visibility = View.VISIBLE
    }

    internal fun internalHideWaitPleaseView() {
        _binding?.loadingOnlineGame?.visibility = View.INVISIBLE
    }

    /**
     * Posts to the main looper, so it may be called from any thread. completion runs on the main
     * thread 10 ms after the overlay is made visible.
     */
    fun showWaitPleaseView(completion: () -> Unit = {}) {

        Handler(Looper.getMainLooper()).post() {
            internalShowWaitPleaseView()

            Handler(Looper.getMainLooper()).postDelayed({
                completion()
            }, 10)
        }
    }

    /**
     * Same posting as showWaitPleaseView. endIgnoringInteractionEventsIfNecessary runs right after
     * completion is scheduled, so before completion itself.
     */
    internal fun hideWaitPleaseView(completion: () -> Unit = {}) {

        Handler(Looper.getMainLooper()).post() {

            internalHideWaitPleaseView()

            Handler(Looper.getMainLooper()).postDelayed({
                completion()
            }, 10)

            endIgnoringInteractionEventsIfNecessary()
        }
    }

    /**
     * The listeners are reset only after the overlay is hidden, 10 ms after the posted step runs.
     */
    private fun hideWaitPleaseViewAndReEnableButtonListeners() {
        hideWaitPleaseView() {

            reEnableButtonListeners()

        }
    }

    /**
     * A dialog closed while no game model exists leaves nothing to navigate to, so the overlay is
     * hidden and the buttons respond again. When a game model exists, the overlay is left as it
     * is.
     */
    override fun handleDialogClose(dialog: DialogInterface?, closeParentToo: Boolean) {
        if (GameManager.eventualGame == null) {
            /*
            * we are terminating something because no GameModel has been created, we have to hide wait please view
            * */
            hideWaitPleaseViewAndReEnableButtonListeners()
        }
    }


    /**
     * Called on the cancel, denial and failure paths above.
     */
    internal fun reEnableButtonListeners() {
        OnOneOffClickListener.reset()
    }

    /**
     * Has no state of its own, so one class serves the ads, purchase, x2 and online-match
     * subscriptions. Each action is tested in turn and handed to the fragment from the weak
     * reference; if no fragment is alive, the call is dropped.
     */
    internal class NotificationsObserver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            if (intent?.action == "ONMDModAdvertisementsReady") {
                getEventualMainMenuFragment()?.showOrHideBannerAdIfPossibleAndNecessary()
            }

            if (intent?.action == "ONMDModPurchaserUpdated") {
                getEventualMainMenuFragment()?.refreshButtonsDependingOnPurchaseStatus()
            }

            if (intent?.action == "PostGameTerminationShowRewardedAdAction_x2bonus_enabled") {
                getEventualMainMenuFragment()?.refreshx2DependingOnX2Status()
            }

            if (intent?.action == "ONMDOnlineMatchResumeExistingGame") {
                // remoteMatchID is read with !!, so a notification without it throws here.
                // isMatching counts only as the exact string "true"; a missing or different value
                // means false.
                val remoteMatchID = intent?.getStringExtra("remoteMatchID")!!
                val isResumeAutomaticallyAfterMatchingInvitation = intent?.getStringExtra("isMatching") == "true"
                getEventualMainMenuFragment()?.resumeOnlineMatch(remoteMatchID, isResumeAutomaticallyAfterMatchingInvitation)
            }

            if (intent?.action == "ONMDOnlineMatchGameModelIsReadyProceedToGameFragment") {
                val remoteMatchID = intent?.getStringExtra("remoteMatchID")!!
                getEventualMainMenuFragment()?.resumeOnlineMatch(remoteMatchID)
            }

            if (intent?.action == "ONMDOnlineMatchStartNewGame") {
                // The server's game type string is converted before the fragment is looked up, so
                // the conversion happens even when no fragment is alive.
                val gameType = CGameType.fromServer(intent?.getStringExtra("serverGameType")!!)
                getEventualMainMenuFragment()?.showOnlineMatchStarter(gameType)
            }

            if (intent?.action == "ModONMRemoteNotificationsListener_AcceptedOnlineGameResumeFromSuspensionNotification") {
                // The parameters arrive as one string extra and are rebuilt by fromString.
                val resumeFromSuspensionParams = ReceivedOnlineGameResumeFromSuspensionParams.fromString(intent?.getStringExtra("resumeFromSuspensionParams")!!)
                getEventualMainMenuFragment()?.acceptedIncomingOnlineGameResumeFromSuspension(resumeFromSuspensionParams)
            }

            if (intent?.action == "ModONMRemoteNotificationsListener_AcceptedOnlineGameInvitaionNotification") {
                val invitationParams = ReceivedOnlineGameInvitationParams.fromString(intent?.getStringExtra("invitationParams")!!)
                getEventualMainMenuFragment()?.acceptedIncomingOnlineGameInvitation(invitationParams)
            }

            if (intent?.action == "ModONMRemoteNotificationsListener_AutomaticallyRefusedOnlineGameInvitationNotification") {
                // An automatically refused invitation only hides the overlay; unlike the accept
                // paths, it does not reset the one-off listeners.
                getEventualMainMenuFragment()?.hideWaitPleaseView {}
            }

        }
    }

}
