/*
 * Counts start-ups across runs in a preferences file named after the module, adding one on each
 * setup, and tells whether this run is the first. Setup runs after ModConstants and ModSettings
 * are ready; before that startupsCount is 0 and isFirstStartup reads false.
 */
package com.telvezo.android.cards.startupmanager.modules

import android.content.Context
import com.telvezo.android.cards.App
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady

/** Counts the app's start-ups across runs. */
object ModAppStartupsCounter : StartupModule {
    const val name = "ModAppStartupsCounter"

    override fun name(): String = name

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name, ModSettings.name)

    /** This run's start-up count, persisted across runs. */
    private var startupsCount = 0

    override fun setup(mode: SetupMode) {
        val preferences = App.context.getSharedPreferences(name, Context.MODE_PRIVATE)
        // Example: no stored value gives 0 + 1 = 1, the first start-up; a stored 2 gives 3.
        startupsCount = preferences.getInt("startupsCount", 0) + 1
        // apply writes in the background; isFirstStartup reads the in-memory value, not the file.
        preferences.edit().putInt("startupsCount", startupsCount).apply()
        notifyModuleReady()
    }


    /** True during the app's first ever start-up. */
    fun isFirstStartup(): Boolean = startupsCount == 1

    /**
     * The JvmName keeps this getter from clashing on the JVM with the isFirstStartup() function.
     */
    val isFirstStartup: Boolean
        @JvmName("isFirstStartupProperty") get() = isFirstStartup()

    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
