/*
 * Checks at startup whether this build is older than the versions named in remote Settings and
 * whether the device's Android version is below a configured minimum. It then shows at most one
 * alert per run: either a one-time notice that the OS is no longer supported, or an update
 * suggestion repeated at most every 24 hours. setup computes both version flags, runs the alert
 * check and then reports the module ready. Other code asks through the public methods whether an
 * online game may start and whether to show an update button. The store opener tries the market
 * scheme and falls back to the web page.
 */
package com.telvezo.android.cards.startupmanager.modules

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.preference.PreferenceManager

import com.telvezo.android.cards.App
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.InfoAlert
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.onmd_android_lastReleasedInternalVersion
import com.telvezo.android.cards.startupmanager.modules.settings.model.minimum_required_internal_version_to_play_online_android
import com.telvezo.android.cards.startupmanager.modules.settings.model.minimum_supported_android_version
import com.telvezo.android.cards.startupmanager.modules.settings.model.onmd_shown_mesage_saying_support_for_thiis_os_version_isDismissed
import com.telvezo.android.cards.utils.CurrGame
import com.telvezo.android.cards.utils.localized

object ModAppUpdater : StartupModule {
    const val name = "ModAppUpdater"

    private val DEBUG_TAG: String
        get() = "ModAppUpdater"
    /**
     * True when the build number is below the last released version; it drives the suggestion
     * alert and the update button, and reads false until setup has run.
     */
    private var updateNeeded = false
    /**
     * True when the build is below the minimum needed for online play; only the online-game gate
     * reads it.
     */
    private var updateNeededToPlayOnlineGames = false

    override fun willCallNotifyModuleReady() {
    }

    override fun willCallNotifyModuleNotReady() {
    }

    override fun setup(mode: SetupMode) {
        // The flags are computed synchronously and the completion runs at once, so any alert is
        // shown before notifyModuleReady.
        setupUpdateNeededFlag { showUpdateSuggestedAlertIfNecessary() }
        notifyModuleReady(this)
    }

    override fun name(): String {
        return name
    }

    override fun dependsOnModules(): List<String> {
        return listOf(
                "ModTokenAndRemoteSettingsLoader",
                "ModReachability",
                "ModSettings",
                "ModConstants")
    }


    override fun reloadsPeriodicallyAfterTimeout(): Long? {
        return null
    }

    override fun reloadWhenApplicationWillEnterForeground(): Boolean {
        return false
    }


    private fun setupUpdateNeededFlag(completion: () -> Unit) {
        // Strict comparison: build 120 against a released 121 gives true, while 121 against 121
        // gives false.
        updateNeeded = CurrGame.buildVersionNumber() < Settings.onmd_android_lastReleasedInternalVersion
        updateNeededToPlayOnlineGames = CurrGame.buildVersionNumber() < Settings.minimum_required_internal_version_to_play_online_android
        completion()
    }

    private fun thisOsVersionIsntSupportedAnymore(): Boolean =
            Build.VERSION.SDK_INT < Settings.minimum_supported_android_version.toInt()

    /**
     * Returns true only when this call actually showed the OS alert, which tells the caller to
     * skip the update suggestion on this run.
     */
    private fun shownAlertSayingThatThisAppIsNotSupportedAnymoreForCurrentOsVersion(): Boolean {
        if (thisOsVersionIsntSupportedAnymore()) {
            if (!Settings.onmd_shown_mesage_saying_support_for_thiis_os_version_isDismissed) {
                // The dismissed flag is set before showing, so later runs on the same unsupported
                // OS stay silent.
                Settings.onmd_shown_mesage_saying_support_for_thiis_os_version_isDismissed = true
                InfoAlert.show(R.string.alert_modAppUpdater_os_not_supported_anymore_message.localized())
                return true
            }
        } else {
            // Clearing the flag once the OS qualifies lets the alert appear again if a later,
            // higher minimum excludes this OS.
            Settings.onmd_shown_mesage_saying_support_for_thiis_os_version_isDismissed = false
        }
        return false
    }

    private fun showUpdateSuggestedAlertIfNecessary() {
        if (shownAlertSayingThatThisAppIsNotSupportedAnymoreForCurrentOsVersion()) {
            return
        }
        if (!updateNeeded) {
            return
        }
        val nowInMillis = System.currentTimeMillis()
        val prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext())
        // A default of 0 makes the first check always exceed the interval.
        val onmd_lastUpdateNeededShownDate = prefs.getLong("onmd_lastUpdateNeededShownDate", 0)

        // 86,400,000 ms; for example, last shown at 1,000,000 and now at 87,400,001 gives a
        // difference of 86,400,001, so the alert shows again, while exactly 24 hours does not.
        if (nowInMillis - onmd_lastUpdateNeededShownDate > 24 * 60 * 60 * 1000) {
            //1000 milliseconds * 60 seconds * 60 minutes * 24 hours = every  24 hours show it again
            val editor = prefs.edit()
            // The timestamp is stored before the alert appears; apply writes it in the background.
            editor.putLong("onmd_lastUpdateNeededShownDate", nowInMillis)
            editor.apply()
            showUpdateAlert(R.string.alert_modAppUpdater_updateNeeded_suggested_message.localized())
        }
    }

    private fun showUpdateRequiredAlert() {
        // On an unsupported OS the alert asks for an OS update and offers no store button.
        if (thisOsVersionIsntSupportedAnymore()) {
            showUpdateOSAlert()
        } else {
            showUpdateAlert(R.string.alert_modAppUpdater_updateNeeded_required_message.localized())
        }
    }

    private fun showUpdateOSAlert() {
        InfoAlert.show(R.string.alert_modAppUpdater_os_updateNeeded_message.localized())
    }

    private fun showUpdateAlert(message: String) {
        InfoAlert.show(
                message, R.string.alert_modAppUpdater_updateNeeded_appStoreBtn.localized(),
                { openGooglePlayStoreForUpdate() }
        )
    }

    /**
     * When the online requirement isn't met, both the required-update alert and the fallback run;
     * otherwise only execute runs.
     */
    fun executeForOnlineGameOtherwiseShowUpdateRequiredAlert(execute: () -> Unit, executeIfUpdateNeeded: () -> Unit) {
        if (updateNeededToPlayOnlineGames) {
            showUpdateRequiredAlert()
            executeIfUpdateNeeded()
        } else {
            execute()
        }
    }

    fun showUpdateNeededButton(): Boolean {
        // Hidden on an unsupported OS even when updateNeeded is true.
        if (thisOsVersionIsntSupportedAnymore()) {
            return false
        }
        return updateNeeded
    }

    fun openGooglePlayStoreForUpdate() {
        // Does nothing when no activity is available to start the intent from.
        if (null == MainActivity.getEventualActivity()) {
            return
        }
        try {
            MainActivity.getActivity().startActivity(
                    Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=com.telvezo.android.machiavelli")))
        } catch (anfe: ActivityNotFoundException) {
            MainActivity.getActivity().startActivity(
                    Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=com.telvezo.android.machiavelli")))
        }

    }

    override fun ancestorReady(ancestor: StartupModule) {}

    override fun ancestorNotReady(ancestor: StartupModule) {}


}
