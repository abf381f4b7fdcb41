/*
 * Checks, under Robolectric, that Settings writes a changed flag to the private "Settings" shared
 * preferences, turns a panel item's string value into its typed property, and that
 * resetToDefaultValues sets the flag back and notifies observers of
 * ONMDSettingsUpdatedAfterInternalModelChange.
 */
package com.telvezo.android.cards.startupmanager.modules.settings.model

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.telvezo.android.cards.App
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun settingsArePersistedAndResetRestoresThePanelDefaultsAndTellsObservers() {
        Settings.fastCardDistribution = true
        // The panel item holds the value as the string "45"; the assertion below reads it back
        // through the typed property as the Int 45.
        Settings.settingsItems.getValue("onmd_onlinegame_matching_players_timeout").value = "45"
        val preferences = App.context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        assertTrue(preferences.getBoolean("fastCardDistribution", false))
        assertEquals(45, Settings.onmd_onlinegame_matching_players_timeout)

        var posted = false
        NotificationCenter.addObserver(NotificationType.ONMDSettingsUpdatedAfterInternalModelChange, object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { posted = true }
        })
        Settings.resetToDefaultValues()
        // Runs what the reset queued on the main looper, so an observer notified through it has
        // fired before posted is checked.
        shadowOf(Looper.getMainLooper()).idle()

        // After the reset, fastCardDistribution is expected to be back to false.
        assertFalse(Settings.fastCardDistribution)
        assertTrue(posted)
    }
}
