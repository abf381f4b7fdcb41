package com.telvezo.android.cards.cardsserverapi

import android.Manifest
import android.app.AlertDialog
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.R
import com.telvezo.android.cards.cardsserverstandin.CardsServerStandIn
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gui.contactus.ContactSupportManager
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.onmonlinematch2manager.ModONMOnlineMatchNotificationsRegistration
import com.telvezo.android.cards.startupmanager.common.StartupManager
import com.telvezo.android.cards.startupmanager.modules.ModFirebase
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.startupmanager.modules.ModTokenAndRemoteSettingsLoader
import com.telvezo.android.cards.startupmanager.modules.ModUserBehaviorAtFirstStartupTracker
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.onmd_android_onlinegame_enabled
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The cards server's jobs, from MainActivity's start with the server's stand-in on this machine. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h400dp-land")
class CardsServerTest {
    private val server = CardsServerStandIn().start()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity: MainActivity get() = controller.get()

    /** The activity, the game and its renderer are stopped, since objects outlive a test. */
    @After
    fun tearDown() {
        // The guard covers a test that failed before start() assigned the controller.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        GameManager.destroy()
        GameCardsRenderer.destroy()
        // Signing out posts work, so the looper is settled before the signed-in account is
        // cleared.
        ModGooglePlayGames.signout {}
        settle(2)
        GoogleSignIn.lastSignedInAccount = null
        server.stop()
        // Clearing the property keeps the next test from reaching a stopped server.
        System.clearProperty("telvezoServer")
    }

    /** Starts the app as the launcher does: the network becomes available, start-up settles. */
    private fun start() {
        System.setProperty("telvezoServer", server.baseUrl)
        // Each test is a new run of the app: the push registerer, built once a process, is built again.
        ModONMOnlineMatchNotificationsRegistration::class.java.getDeclaredField("onlineMatchNotificationsRegisterer").apply { isAccessible = true }.set(null, null)
        // Resets the flag so the first button pressed in this run is recorded again, which the
        // leaderboards test checks on the server.
        ModUserBehaviorAtFirstStartupTracker::class.java.getDeclaredField("firstButtonTracked").apply { isAccessible = true }.set(ModUserBehaviorAtFirstStartupTracker, false)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        val connectivityManager = activity.getSystemService(ConnectivityManager::class.java)!!
        // Robolectric reports no network on its own, so each registered callback is told the
        // active network is available, as on a device.
        shadowOf(connectivityManager).networkCallbacks.forEach { it.onAvailable(connectivityManager.activeNetwork!!) }
        settle()
    }

    /**
     * Each round sleeps 100 ms of real time for background threads, then advances the main
     * looper's clock by 500 ms to run the tasks due. The default of 10 rounds gives about 1 s of
     * real time and 5 s of looper time.
     */
    private fun settle(times: Int = 10) = repeat(times) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** A game that the player abandons: its result is recorded in the background. */
    private fun abandonASingleGame() {
        // Interrupting a game in progress counts as a played game that is not won: two of these
        // make Alice's row read 0 won of 2.
        GameManager.startSingleGameOffline()
        GameManager.interruptEventualGame(gameInProgress = true)
        settle(3)
    }

    private fun listedRows(): List<String> {
        // Only the children the RecyclerView has laid out are read, and each is assumed to be a
        // TextView.
        val list = activity.findViewById<RecyclerView>(R.id.list)!!
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    private fun answerLatestDialog(text: String) {
        // The latest dialog's view is expected to hold an EditText as its first child; the
        // positive button submits the text, and 20 rounds let the server round trip finish.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        ((shadowOf(dialog).view as ViewGroup).getChildAt(0) as EditText).setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(20)
    }

    @Test
    fun aRemoteSettingIsAppliedAtStartUp() {
        server.remoteSettings["onmd_android_onlinegame_enabled"] = "false"
        start()
        assertFalse(Settings.onmd_android_onlinegame_enabled)
        assertTrue(StartupManager.readyModules.contains(ModTokenAndRemoteSettingsLoader.name))
    }

    @Test
    fun withTheServerDownTheDefaultsStay() {
        // With the server stopped before start-up, the loader module never becomes ready and the
        // setting keeps its default.
        server.stop()
        start()
        assertTrue(Settings.onmd_android_onlinegame_enabled)
        assertFalse(StartupManager.readyModules.contains(ModTokenAndRemoteSettingsLoader.name))
    }

    @Test
    fun theLeaderboardsListWhatTheServerHoldsAfterTwoFinishedGames() {
        server.players["g7"] = "Bob"
        server.results["g7"] = intArrayOf(1, 1)
        // Robolectric's signed-in account makes start-up log in g42 as Alice without a sign-in
        // screen.
        GoogleSignIn.lastSignedInAccount = GoogleSignInAccount("g42", "Alice")
        start()
        // The signed-in player is logged in on the server, hands its token on and registers for pushes.
        assertEquals("Alice", server.players["g42"])
        assertEquals("g42", server.firebaseTokens[ModGooglePlayGames.firebaseAuthToken])
        // The push token is filed under the device's vendor identifier, paired with the player ID
        // as its first element.
        assertEquals("g42", server.pushTokens[ModFirebase.identifierForVendor]?.first)

        abandonASingleGame()
        abandonASingleGame()
        activity.findViewById<TextView>(R.id.leaderboards)!!.performClick()
        settle()

        assertEquals("openLeaderboardsPanel", server.firstStartupButtons[ModFirebase.identifierForVendor])
        // Bob, whose record is preset on the server, ranks above Alice with her two unfinished
        // games.
        assertEquals(listOf("1. Bob: 1 won of 1", "2. Alice: 0 won of 2"), listedRows())
    }

    @Test
    fun theGeoLeaderboardsListThePlayersNearbyOnceTheLocationIsAllowed() {
        server.players += mapOf("g7" to "Bob", "g9" to "Carol")
        server.results += mapOf("g7" to intArrayOf(1, 1), "g9" to intArrayOf(5, 5))
        // Bob is placed near the simulated fix below, and Carol far from it.
        server.positions += mapOf("g7" to (45.5 to 9.2), "g9" to (41.9 to 12.5))
        GoogleSignIn.lastSignedInAccount = GoogleSignInAccount("g42", "Alice")
        start()
        // The location permission is granted only after start-up, then a GPS fix is simulated.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.46; longitude = 9.19; time = System.currentTimeMillis() })

        abandonASingleGame()
        activity.findViewById<TextView>(R.id.geoleaderboards)!!.performClick()
        settle()

        // Carol is left out although her record of 5 of 5 beats Bob's, so the list holds only the
        // players near the fix.
        assertEquals(listOf("1. Bob: 1 won of 1", "2. Alice: 0 won of 1"), listedRows())
    }

    @Test
    fun aGameSentToSupportCanBeLoadedBackByItsID() {
        start()
        GameManager.startSingleGameOffline()
        val matchID = GameManager.getGame().getMatchID()
        ContactSupportManager.sendEventualGameToSupport(activity)
        answerLatestDialog("cards vanished")
        val (supportID, sent) = server.supportGames.entries.single()
        // Pairing the values checks the typed notes and the match ID in one assertion.
        assertEquals("cards vanished" to matchID, sent["notes"] to sent["matchID"])
        assertEquals("The game was sent to support.", ShadowToast.getTextOfLatestToast())

        GameManager.interruptEventualGame(gameInProgress = true)
        settle(3)
        ContactSupportManager.loadEventualGameFromSupport(activity)
        answerLatestDialog(supportID)
        // A known support ID leaves the progress toast as the latest, while the unknown ID below
        // ends in the failure toast.
        assertEquals("Contacting support…", ShadowToast.getTextOfLatestToast())
        ContactSupportManager.loadEventualGameFromSupport(activity)
        answerLatestDialog("unknown")
        assertEquals("The request to support failed. Please retry later.", ShadowToast.getTextOfLatestToast())
    }
}
