/*
 * Drives MainActivity under Robolectric through the settings, rules and support screens and the
 * in-game menu. Tests click views and check the navigation destination, Settings values, started
 * intents and shown dialogs. Each test starts a new activity at the main menu, and stopTheGame
 * destroys it along with any game and renderer. Views are found by walking only the shown part of
 * the view tree. settle mixes real sleeps with main-looper time so that background work and
 * delayed posts land before the asserts.
 */
package com.telvezo.android.cards.gui

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.R
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gui.contactus.ContactUsByMail
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.gui.menu.SecondaryMenuFragment
import com.telvezo.android.cards.gui.settings.SettingsSectionItemRecyclerViewAdapter
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.fastCardDistribution
import com.telvezo.android.cards.startupmanager.modules.settings.model.movesExecutionSpeed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The screens around the game, opened from the main menu of a started MainActivity or from the in-game menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h900dp")
class ScreensTest {

    private lateinit var controller: ActivityController<MainActivity>
    private val activity: MainActivity get() = controller.get()

    @Before
    fun startAtTheMainMenu() {
        // setup() creates, starts and resumes the activity before the first settle.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
    }

    @Test
    fun aChangedSettingIsSavedAtOnceAndReadThroughItsKey() {
        click(R.id.settingsButton)
        clickRow("Game")
        // On the Game section the first spinner at position 3 reads back as "fast", and the first
        // switch turns fastCardDistribution on, both without closing the screen.
        val speed = views<Spinner>().first()
        speed.setSelection(3)
        settle()
        views<SwitchCompat>().first().performClick()

        assertEquals("fast", Settings.movesExecutionSpeed)
        assertTrue(Settings.fastCardDistribution)
        // Closing returns to the main menu, and reopening lands on the section item screen again.
        click(R.id.closeBtn)
        assertEquals(R.id.mainMenuFragment, destination())
        click(R.id.settingsButton)
        assertEquals(R.id.settingsSectionItemFragment, destination())
    }

    @Test
    fun aSectionRowInTheHolderOfTheDisabledSignOutRowIsEnabled() {
        click(R.id.settingsButton)
        val list = views<RecyclerView>().first()
        val adapter = list.adapter as SettingsSectionItemRecyclerViewAdapter
        // A holder built by hand can be bound twice, first to the sign-out row and then to a
        // section.
        val holder = adapter.createViewHolder(list, 0)
        // Nobody is signed in, so the sign-out row is disabled; its holder is then reused for a section.
        adapter.bindViewHolder(holder, adapter.itemCount - 2)
        assertFalse(holder.entry.isEnabled)
        // Binding a section row must enable both the entry and its content view again.
        adapter.bindViewHolder(holder, 0)
        assertTrue(holder.entry.isEnabled && holder.contentView.isEnabled)
    }

    @Test
    fun resetAsksThenRestoresTheDefaults() {
        // Set away from its default first, so that the reset visibly changes it.
        Settings.fastCardDistribution = true
        click(R.id.settingsButton)
        // The reset asks first; pressing the alert's positive button restores the defaults.
        clickRow("Reset to default settings")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()

        assertFalse(Settings.fastCardDistribution)
    }

    @Test
    fun theRulesEntryShowsTheFlavoursRulesPage() {
        click(R.id.rulesAndSupportButton)
        // The rules row shows an icon on its left.
        assertNotNull(row("Game rules").compoundDrawables[0])
        clickRow("Game rules")

        assertEquals(R.id.htmlViewerFragment, destination())
        // The web view loads the rules page from the app's assets, and the asserted text is read
        // from the same asset file.
        assertEquals("file:///android_asset/en/mach/rules.html", shadowOf(views<WebView>().first()).lastLoadedUrl)
        assertTrue(activity.assets.open("en/mach/rules.html").reader().readText().contains("two French decks"))
    }

    @Test
    fun theGesturesHelpOpens() {
        click(R.id.rulesAndSupportButton)
        clickRow("Gestures")

        assertEquals(R.id.helpGesturesItemFragment, destination())
        assertTrue(views<TextView>().any { it.text.contains("Drag cards from your hand") })
    }

    @Test
    fun contactUsStartsTheMailWithTheDiagnosticsAndSupportDialogsOpen() {
        click(R.id.rulesAndSupportButton)
        clickRow("Contact us")

        // The mail intent uses SENDTO with exactly one recipient, and its body carries an
        // application version line.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("- application version.. 1.1.149-mach (186)"))

        // After the mail starts, the same page's load-a-game row opens an alert asking for the
        // support ID.
        clickRow("Load a game sent to support")
        assertEquals("Enter the support ID", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun theMailAfterACrashOpensOnce() {
        // Opening the crash mail must start exactly one activity, so the second
        // nextStartedActivity is null.
        ContactUsByMail.contactUsAfterCrash(activity, activity)
        settle()

        val mail = shadowOf(activity).nextStartedActivity
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith("++ CRASHED ++"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("The attached game unexpectedly closed"))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theInGameMenuOpensSettingsAndRulesAsDialogs() {
        click(R.id.playSingleGameOfflineBtn)
        // Waits up to about two seconds, 100 times 20 ms, for the game to exist.
        repeat(100) { if (GameManager.eventualGame == null) Thread.sleep(20) }
        // South plays first, so that the first start's help panel opens before the menu is used.
        GameManager.game.dealer = GameManager.game.players.last()
        repeat(6) { settle() }
        // Each entry is the menu button, the tag of the dialog fragment it opens and a row text
        // expected inside it.
        for ((button, tag, row) in listOf(
            Triple(R.id.settingsButton, "SettingsSectionItemFragment", "Game"),
            Triple(R.id.rulesAndSupportButton, "RulesAndSupportFragment", "Game rules")
        )) {
            // The first start's help panel is closed first, as it keeps the menu disabled.
            for (id in listOf(R.id.simpleOnBoardingCloseBtn, R.id.menuBtn)) {
                // Each view gets a touch down and then a touch up at (1, 1), followed by a settle.
                for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                    activity.findViewById<View>(id)!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1F, 1F, 0))
                }
                settle()
            }
            // The menu's buttons are reached through the secondary menu fragment's static
            // reference.
            SecondaryMenuFragment.eventualSecondaryMenuFragment!!.requireView().findViewById<View>(button)!!.performClick()
            settle()

            val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
            assertTrue(dialog.requireDialog().isShowing)
            assertTrue(shown(dialog.requireView()).any { it is TextView && it.text == row })
            // The screens open as dialogs over the game, so navigation stays on the game fragment.
            assertEquals(R.id.gameFragment, destination())
            dialog.dismiss()
            settle()
        }
    }

    @After
    fun stopTheGame() {
        // Destroying the activity, game and renderer leaves nothing for the next test's new
        // activity.
        controller.pause().stop().destroy()
        GameManager.destroy()
        GameCardsRenderer.destroy()
    }

    /**
     * Each of five rounds sleeps 100 ms and advances the looper 500 ms: about half a second of
     * real time and 2.5 s of looper time.
     */
    private fun settle() = repeat(5) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * null when the nav controller has no current destination.
     */
    private fun destination() = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    private fun click(id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        settle()
    }

    private fun row(text: String) = views<TextView>().first { it.text == text }

    private fun clickRow(text: String) {
        (row(text).parent as View).performClick()
        settle()
    }

    private inline fun <reified T : View> views(): List<T> = shown(activity.window.decorView).filterIsInstance<T>()

    /**
     * A hidden view drops its whole subtree; the walk is depth-first with parents before children,
     * so first() finds the earliest view in layout order.
     */
    private fun shown(view: View): List<View> = if (!view.isShown) emptyList()
        else listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { shown(view.getChildAt(it)) } else emptyList()
}
