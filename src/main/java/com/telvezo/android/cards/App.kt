/*
 * Application subclass that, when the process starts, stores the application context for static
 * access, registers an activity-lifecycle tracker and hands a fixed list of startup modules to
 * StartupManager. The tracker counts the activities that are started, and it reports to
 * StartupManager each return to the foreground after every activity had stopped. The companion
 * members read the stored context, so they work only after onCreate has assigned it.
 */
package com.telvezo.android.cards

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.telvezo.android.cards.onmonlinematch2manager.ModONMOnlineMatchNotificationsRegistration
import com.telvezo.android.cards.startupmanager.common.StartupManager
import com.telvezo.android.cards.startupmanager.modules.ModAdvertisements
import com.telvezo.android.cards.startupmanager.modules.ModAppStartupsCounter
import com.telvezo.android.cards.startupmanager.modules.ModAppUpdater
import com.telvezo.android.cards.startupmanager.modules.ModAskConsentGoogleCMP
import com.telvezo.android.cards.startupmanager.modules.ModCardsServer
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.startupmanager.modules.ModFirebase
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.startupmanager.modules.ModLoginPlayerOnTelvezoServer
import com.telvezo.android.cards.startupmanager.modules.ModPlayOnline
import com.telvezo.android.cards.startupmanager.modules.ModPostGameTermination
import com.telvezo.android.cards.startupmanager.modules.ModPurchaser
import com.telvezo.android.cards.startupmanager.modules.ModReachability
import com.telvezo.android.cards.startupmanager.modules.ModSettings
import com.telvezo.android.cards.startupmanager.modules.ModTokenAndRemoteSettingsLoader
import com.telvezo.android.cards.startupmanager.modules.postappstartup.ModPostAppStartup
import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned before the tracker and the modules, so any of them reading App.context finds it
        // set; a read of the lateinit field before this point throws.
        appContext = applicationContext
        registerActivityLifecycleCallbacks(ForegroundTracker())
        // A module left out of this list is never handed to StartupManager.
        StartupManager.start(
            ModConstants, ModSettings, ModFirebase, ModAppStartupsCounter, ModCardsServer,
            ModTokenAndRemoteSettingsLoader, ModReachability, ModAppUpdater, ModAskConsentGoogleCMP,
            ModPurchaser, ModGooglePlayGames, ModLoginPlayerOnTelvezoServer, ModSoundManager, ModPlayOnline,
            ModAdvertisements, ModPostGameTermination, ModONMOnlineMatchNotificationsRegistration, ModPostAppStartup
        )
    }

    /** Tells the StartupManager when the app comes back to the foreground (its first activity started again after all had stopped). */
    private class ForegroundTracker : ActivityLifecycleCallbacks {
        private var startedActivities = 0
        /**
         * Stays false until the count first falls to zero, so the first launch never counts as
         * coming back to the foreground.
         */
        private var wentToBackground = false

        override fun onActivityStarted(activity: Activity) {
            // The old count is compared. At launch the count is 0 and the flag is false, so
            // nothing is reported. Once every activity has stopped, the count is back at 0 and the
            // flag is true, so the next start reports and the count becomes 1.
            if (startedActivities++ == 0 && wentToBackground) StartupManager.applicationWillEnterForeground()
        }

        override fun onActivityStopped(activity: Activity) {
            // Pre-decrement: the stop of the last started activity takes the count from 1 to 0 and
            // sets the flag, which then stays true.
            if (--startedActivities == 0) wentToBackground = true
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        private lateinit var appContext: Context

        /** The application context, set before any other code of the app runs. */
        val context: Context
            /**
             * A getter named getContext would clash on the JVM with getContext() below, so it is
             * renamed.
             */
            @JvmName("contextValue") get() = appContext

        fun getContext(): Context = appContext

        /**
         * Masks the night bits of the current configuration: UI_MODE_NIGHT_YES gives true, and
         * UI_MODE_NIGHT_NO or undefined gives false.
         */
        fun isInNightMode(): Boolean =
            (appContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }
}
