/*
 * Exercises the app's service modules under Robolectric by launching MainActivity against a local
 * CardsServerStandIn, whose base URL reaches the app through the telvezoServer system property.
 * Each test first calls start(), which builds the activity, reports the network as available and
 * lets the main looper and background threads settle. The test then drives buttons, dialogs,
 * billing, sign-in and consent, and checks module state, views and what the server stored.
 * GameManager, GameCardsRenderer, BillingClient's owned products, the signed-in account and the
 * consent status outlive a test, so tearDown resets them and stops the server after every test.
 */
package com.telvezo.android.cards.startupmanager.modules

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.findNavController
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.R
import com.telvezo.android.cards.cardsserverstandin.CardsServerStandIn
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.startupmanager.common.StartupManager
import com.telvezo.android.cards.startupmanager.modules.gamestats.GameStatsModelManager
import com.telvezo.android.cards.startupmanager.modules.postgametermination.PostGameTerminationShowRewardedAdAction
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.southHumanPlayerConsecutiveWinsOrLossesCounter
import com.telvezo.android.cards.startupmanager.modules.settings.model.southHumanPlayerStrength
import com.telvezo.android.cards.utils.AlertWrapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The services' jobs, from MainActivity's start with the cards-server stand-in on this machine. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h400dp-land")
class ServicesTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts its own server here
     * and tearDown stops it.
     */
    private val server = CardsServerStandIn().start()
    /**
     * tearDown checks whether this is initialized, because a test can fail before start() assigns
     * it.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller on every access, so after controller.recreate() it reaches the
     * activity currently held.
     */
    private val activity get() = controller.get()
    /**
     * Product id that tests add to BillingClient.ownedProducts before start() to make the purchase
     * count as already owned.
     */
    private val fullVersion = "andr_mach_fullversion"

    /** The activity, the game and its renderer are stopped, since objects outlive a test. */
    @After
    fun tearDown() {
        // Runs only if start() ran, walking the activity through the rest of its lifecycle in
        // order.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        GameManager.destroy()
        GameCardsRenderer.destroy()
        // Runs whatever the destroys posted, so none of it lands in the next test.
        shadowOf(Looper.getMainLooper()).idle()
        BillingClient.ownedProducts.clear()
        GoogleSignIn.lastSignedInAccount = null
        // Consent status is reset because one test sets it to NOT_REQUIRED and the application
        // object is shared.
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).consentStatus = ConsentInformation.ConsentStatus.UNKNOWN
        server.stop()
        System.clearProperty("telvezoServer")
    }

    /** Starts the app as the launcher does: the network becomes available, start-up settles. */
    private fun start() {
        // Set before the activity is built, so whatever start-up reads of it already points at
        // this test's server.
        System.setProperty("telvezoServer", server.baseUrl)
        // setup() takes the activity through create, start and resume and makes it visible, which
        // begins start-up.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        val connectivityManager = activity.getSystemService(ConnectivityManager::class.java)!!
        // Every network callback registered during start-up is called by hand with the active
        // network; the second settle() then lets the work this triggers finish.
        shadowOf(connectivityManager).networkCallbacks.forEach { it.onAvailable(connectivityManager.activeNetwork!!) }
        settle()
    }

    /**
     * Each round sleeps 100 ms of real time so background threads such as server requests can
     * progress, then advances the main looper by 500 ms and runs what falls due. The default 10
     * rounds give about 1 s of real time and 5 s of looper time.
     */
    private fun settle(times: Int = 10) = repeat(times) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * requireViewById throws when the id is missing, so an absent view fails the test instead of
     * returning null.
     */
    private fun button(id: Int): Button = activity.requireViewById(id)

    private fun bannerAds(): ViewGroup = activity.requireViewById(R.id.bannerAdsLayout)

    /** True while the ads' full-screen placeholder is on screen. */
    private fun fullScreenAdIsShowing(): Boolean {
        // No dialog has been shown yet in this test, so nothing can be showing.
        val dialog = ShadowDialog.getLatestDialog() ?: return false
        val content: ViewGroup = dialog.requireViewById(android.R.id.content)
        // The latest dialog may already be dismissed, so it must still be showing, and its
        // content's first child must be a TextView reading "Ad".
        return dialog.isShowing && (content.getChildAt(0) as? TextView)?.text == "Ad"
    }

    /** Stops a game in progress, as quitting it does: its result is recorded in the background. */
    private fun abandonASingleGame() {
        GameManager.startSingleGameOffline()
        // Marks the game as in progress, so interrupting it records a result; settle(3) gives that
        // background work about 300 ms of real time.
        GameManager.interruptEventualGame(gameInProgress = true)
        settle(3)
    }

    @Test
    fun thePurchaseButtonStartsAPurchaseThatStaysUnpaid() {
        start()
        button(R.id.purchaseRestore).performClick()
        settle(3)

        // The product was listed, so the flow ran (no "retry later"), and the user left it unpaid.
        assertEquals(null, ShadowToast.getLatestToast())
        assertFalse(ModPurchasesChecker.turnOffAllAdsPurchased())
        // The purchase flow leaves navigation on the main menu.
        assertEquals(R.id.mainMenuFragment, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        assertEquals(View.VISIBLE, button(R.id.purchaseRestore).visibility)
    }

    @Test
    fun aPurchaseHidesThePurchaseButtonAndTheAds() {
        // Added before start() so the purchase check at start-up already finds the product.
        BillingClient.ownedProducts += fullVersion
        start()
        // Recreated so the menu's views are built again after start-up has checked purchases.
        controller.recreate()
        settle(3)

        assertTrue(ModPurchasesChecker.turnOffAllAdsPurchased())
        assertEquals(View.GONE, button(R.id.purchaseRestore).visibility)
        // With the purchase, the banner container stays empty; without it, it holds one child, as
        // the next test checks.
        assertEquals(0, bannerAds().childCount)
        // False means no interstitial was presented, and the empty completion is not expected to
        // run.
        assertFalse(ModAdvertisements.presentedTextOnlyInterstitialAdIfPossibleAndNecessary(TextOnlyInterstitialPresentationTime.AT_SINGLE_MATCH_BEGIN) {})
    }

    @Test
    fun theRewardedX2PremiumAfterAMatchAndAnInterstitialAtASingleMatchStart() {
        start()
        assertEquals(1, bannerAds().childCount)

        // A match played (the table preloads the ads at its start) ends: the x2 premium is offered for a rewarded ad.
        GameManager.startSingleGameOffline()
        // Called by hand, as the table does at a match's start, so the ads are ready when offered.
        ModAdvertisements.preloadAdsAtGameStartIfNecessary()
        settle(1)
        var adShown = false
        PostGameTerminationShowRewardedAdAction.executeIfNecessary("a", game = GameManager.eventualGame, adShownCompletion = { adShown = true }, adNotShownCompletion = {})
        settle(1)
        ShadowDialog.getLatestDialog().requireViewById<Button>(R.id.showRewardedAdBtn).performClick()
        // Only 500 ms of looper time passes, so the full-screen placeholder is still up when
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(fullScreenAdIsShowing())
        // Lets the ad close and its completion set adShown.
        settle(5)
        assertTrue(adShown)
        assertTrue(PostGameTerminationShowRewardedAdAction.isRewardedAdPremiumAssignedForToday())

        // A single match starts only once its interstitial has closed.
        val gameBefore = GameManager.eventualGame
        button(R.id.playSingleGameOfflineBtn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(fullScreenAdIsShowing())
        // While the interstitial shows, the new match has not replaced the old one.
        assertTrue(GameManager.eventualGame === gameBefore)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_000))
        // Waits up to 100 × 20 ms = 2 s of real time for the game to be replaced; once it is, no
        // further sleeps happen.
        repeat(100) { if (GameManager.eventualGame === gameBefore) Thread.sleep(20) }
        assertFalse(fullScreenAdIsShowing())
        assertTrue(GameManager.eventualGame !== gameBefore)
        // The game screen, whose opening the main menu posts, is open before the test ends.
        settle(3)
    }

    @Test
    fun backLeavesTheDoubleYourScoreOfferOpen() {
        start()
        // No game is passed; the offer dialog still opens.
        PostGameTerminationShowRewardedAdAction.executeIfNecessary("a", game = null, adShownCompletion = {}, adNotShownCompletion = {})
        settle(1)
        val offer = ShadowDialog.getLatestDialog()
        // A back press must not close the offer.
        offer.onBackPressed()
        settle(1)
        assertTrue(offer.isShowing)
    }

    @Test
    fun theDoubleYourScoreCountdownEndsWithItsOffer() {
        // Put on the server before start() so the remote settings loaded at start-up contain it.
        server.remoteSettings["adMob_android_present_rewarded_interstitials_insteadof_rewarded"] = "true"
        start()
        var answers = 0
        // Both completions increment one counter, so any answer at all would show up.
        PostGameTerminationShowRewardedAdAction.executeIfNecessary("a", game = null, adShownCompletion = { answers++ }, adNotShownCompletion = { answers++ })
        settle(1)
        (activity.supportFragmentManager.findFragmentByTag("DoubleYourScoreTillMidnightDialogFragment") as DialogFragment).dismissAllowingStateLoss()
        // After the dialog is dismissed, 15 s of looper time pass and neither completion may have
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertEquals(0, answers)
    }

    @Test
    fun theConsentGateRefusesPlayOnlyWhenTheConsentRulesSaySo() {
        // A previous run, in which the player refused the ads' consent in the form.
        defaultPreferences().edit().putString("IABTCF_AddtlConsent", "1~").apply()
        // Both preferences are written before start(), so start-up reads them as a previous run's
        // state.
        RuntimeEnvironment.getApplication()
            .getSharedPreferences("ModAppStartupsCounter", Context.MODE_PRIVATE).edit().putInt("startupsCount", 1).apply()
        start()
        var played = 0
        var refused = 0
        // Held in a lambda so the same gate can be asked twice, once before and once after the
        // consent string changes.
        val gate = { ModAskConsentGoogleCMP.proceedOnlyIf_PurchasedOrGaveConsent_Or_NotPurchasedAndNotGaveConsentAndThisIsHisFirstMatchToday(activity, { played++ }, { refused++ }) }

        // Leaves one match recorded today, which is what the gate checks besides purchase and
        // consent.
        abandonASingleGame()
        gate()
        settle(2)
        // The first pair shows the refusal branch ran once, and an alert explains it.
        assertEquals(0 to 1, played to refused)
        assertTrue(AlertWrapper.isShowingAlert())
        AlertWrapper.closeEventualShownAlert()

        // Once the player has consented, play goes on.
        defaultPreferences().edit().putString("IABTCF_AddtlConsent", "1~7.12").apply()
        gate()
        settle(2)
        // Only the consent preference changed, and the same gate now plays.
        assertEquals(1 to 1, played to refused)
    }

    @Test
    fun theConsentFormCompletesWhenConsentIsNotRequired() {
        start()
        // Set after start(), so it affects only this request and not the one made during start-up.
        UserMessagingPlatform.getConsentInformation(activity).consentStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED
        var completed = 0
        ModAskConsentGoogleCMP.askGoogleUMPConsent(activity) { completed++ }
        settle(2)
        // The completion must run exactly once.
        assertEquals(1, completed)
    }

    @Test
    fun anAlertStillOpenIsNotOpenedAgain() {
        start()
        AlertWrapper.showAlert("Twice")
        val first = ShadowDialog.getLatestDialog()
        AlertWrapper.showAlert("Twice")
        // A second showAlert with the same text while the first is open creates no new dialog.
        assertSame(first, ShadowDialog.getLatestDialog())

        // Once closed by a button, it opens again.
        first.dismiss()
        AlertWrapper.showAlert("Twice")
        // After dismissal, the same text opens a new dialog.
        assertTrue(AlertWrapper.isShowingAlert("Twice") && ShadowDialog.getLatestDialog() !== first)
        AlertWrapper.closeEventualShownAlert()
    }

    /**
     * The default preferences of the application, which the consent test edits directly.
     */
    private fun defaultPreferences() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun signInAndSignOut() {
        start()
        var signedIn = false
        var failed = 0
        // Each call starts the sign-in flow and returns the intent of the activity it launched for
        // a result, which the test answers.
        val signIn = {
            ModGooglePlayGames.askForLoginToGooglePlayGamesThenExecute(ModGooglePlayGames.Purpose.NONE, { signedIn = true }, { failed++ })
            shadowOf(activity).nextStartedActivityForResult.intent
        }
        // The sign-in screen answers OK, but no account can be read: the request fails once.
        shadowOf(activity).receiveResult(signIn(), Activity.RESULT_OK, Intent())
        // lastSignedInAccount is still null here (tearDown resets it), so the OK result yields no
        // account and only the failure callback runs.
        settle(2)
        assertEquals(false to 1, signedIn to failed)

        // The player picks an account on the sign-in screen.
        val signInIntent = signIn()
        // The account is set after the sign-in screen was launched and before its result arrives.
        GoogleSignIn.lastSignedInAccount = GoogleSignInAccount("g42", "Alice")
        shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK, Intent())
        settle(2)

        assertEquals(true to 1, signedIn to failed)
        assertTrue(ModGooglePlayGames.isSignedIn())
        assertEquals("g42" to "Alice", ModGooglePlayGames.playerID to ModGooglePlayGames.playerAlias)
        // A successful sign-in also marks the module ready in StartupManager.
        assertTrue(StartupManager.readyModules.contains(ModGooglePlayGames.name))

        ModGooglePlayGames.signout {}
        settle(2)
        assertFalse(ModGooglePlayGames.isSignedIn())
        // After sign-out the player id falls back to one with the ANONYM_ prefix, and the module
        // leaves the ready set.
        assertTrue(ModGooglePlayGames.playerID.startsWith("ANONYM_"))
        assertFalse(StartupManager.readyModules.contains(ModGooglePlayGames.name))
    }

    @Test
    fun anotherPlayerSignedInAfterASignOutIsLoggedInOnTheCardsServer() {
        // Signed in before start(), so start-up begins with this account and then signs it out.
        GoogleSignIn.lastSignedInAccount = GoogleSignInAccount("g42", "Alice")
        start()
        ModGooglePlayGames.signout {}
        settle(2)
        // Bob signs in from the leaderboards button, then quits a game: it is recorded as his.
        activity.requireViewById<View>(R.id.leaderboards).performClick()
        // The leaderboards button, tapped with nobody signed in, launched the sign-in screen this
        // result answers.
        val signInIntent = shadowOf(activity).nextStartedActivityForResult
        GoogleSignIn.lastSignedInAccount = GoogleSignInAccount("g7", "Bob")
        shadowOf(activity).receiveResult(signInIntent.intent, Activity.RESULT_OK, Intent())
        settle(2)
        abandonASingleGame()

        // The server must have registered the new account's alias under its id, and the abandoned
        // game under that same id.
        assertEquals("Bob", server.players["g7"])
        assertEquals(listOf(0, 1), server.results["g7"]?.toList())
        ModGooglePlayGames.signout {}
        settle(2)
        // Signing out also clears the login on the cards server.
        assertFalse(ModLoginPlayerOnTelvezoServer.loginToTelvezoServerCompleted)
    }

    @Test
    fun aWinWhileTheX2PremiumHoldsCountsDoubleOnTheLeaderboards() {
        // Owning the purchase makes the x2 premium hold for today without an ad, as the next
        // assertion shows.
        BillingClient.ownedProducts += fullVersion
        GoogleSignIn.lastSignedInAccount = GoogleSignInAccount("g42", "Alice")
        start()
        assertTrue(PostGameTerminationShowRewardedAdAction.isRewardedAdPremiumAssignedForToday())
        button(R.id.playSingleGameOfflineBtn).performClick()
        // Waits up to 2 s of real time for the button's match to exist.
        repeat(100) { if (GameManager.eventualGame == null) Thread.sleep(20) }
        // The last player deals, so the south player plays first.
        GameManager.game.dealer = GameManager.game.players.last()
        settle()

        // South, first to play, is left with three fives: he lays them and taps Done.
        val game = GameManager.game
        // These three cards are taken from every hand and from the pack, and then become the south
        // player's whole hand.
        val fives = game.allCards.filter { it.UID in listOf<Byte>(4, 17, 30) }
        game.players.forEach { it.hand = CPack(it.hand.cards - fives.toSet()) }
        game.pack = CPack(game.pack.cards - fives.toSet())
        game.southPlayer.hand = CPack(fives)
        // Rendered again, so the views match the rearranged hands.
        GameCardsRenderer.eventualGameCardsRenderer!!.fullRendering(game, false)
        GameManager.execute(game.southPlayer.playerID, CPlayerMove(CPlayerMoveType.createNewMeld).apply { createNewMeld_newMeldCardsUIDS = fives.map { it.UID } }) {}
        settle(2)
        val time = SystemClock.uptimeMillis()
        // A raw down and up touch at one point is dispatched to the Done button, so its touch
        // handling runs rather than performClick.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { activity.requireViewById<View>(R.id.doneBtn).dispatchTouchEvent(MotionEvent.obtain(time, time, it, 1F, 1F, 0)) }
        settle()

        // Compare with the result recorded for an abandoned game in the test above.
        assertEquals(listOf(2, 1), server.results["g42"]?.toList())
        // Signed out again, as the other tests start with nobody signed in.
        ModGooglePlayGames.signout {}
        settle(2)
    }

    @Test
    fun aFinishedGameIsRecordedAndChangesTheAutomasStrength() {
        start()
        // No match has ended today before the abandoned game.
        assertFalse(GameStatsModelManager.areThereAtLeastMatchesCountEndedToday(1))
        abandonASingleGame()

        assertTrue(GameStatsModelManager.areThereAtLeastMatchesCountEndedToday(1))
        assertEquals(-1, Settings.southHumanPlayerConsecutiveWinsOrLossesCounter)
        // The abandoned game counts as a loss: the counter drops to -1 and the strength moves to
        // 0.49, compared within 0.0001.
        assertEquals(0.49f, Settings.southHumanPlayerStrength, 0.0001f)
    }

    @Test
    fun aNewerBuildInTheRemoteSettingsShowsTheUpdateButton() {
        // Put on the server before start() so the version check at start-up sees it.
        server.remoteSettings["onmd_android_lastReleasedInternalVersion"] = "187"
        start()
        // The start suggests the update, and the alert's button opens the store.
        val alert = activity.window.decorView.requireViewById<TextView>(R.id.snackbar_text)
        assertEquals("A new version of the app is available.", alert.text.toString())
        (alert.parent as View).requireViewById<View>(R.id.snackbar_action).performClick()
        // The snackbar's action opens a market link.
        assertEquals("market", shadowOf(activity).nextStartedActivity.data?.scheme)
        // Pausing and resuming lets the menu refresh and show the update button.
        controller.pause().resume()
        settle(3)
        assertEquals(View.VISIBLE, button(R.id.updateButton).visibility)

        button(R.id.updateButton).performClick()
        val storeIntent = shadowOf(activity).nextStartedActivity
        // The update button also opens the store, with a view intent on a market link.
        assertEquals(Intent.ACTION_VIEW to "market", storeIntent.action to storeIntent.data?.scheme)
    }
}
