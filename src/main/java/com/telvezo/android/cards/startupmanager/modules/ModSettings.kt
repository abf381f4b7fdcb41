/*
 * Start-up module that touches Settings.settingsItems to force their load, then reports ready; it
 * depends only on ModConstants.
 */
package com.telvezo.android.cards.startupmanager.modules

import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings

/** Loads the persisted settings. */
object ModSettings : StartupModule {
    const val name = "ModSettings"

    override fun name(): String = name

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name)

    override fun setup(mode: SetupMode) {
        // The items read their persisted values from SharedPreferences, falling back to the defaults.
        Settings.settingsItems
        // Readiness comes right after the load, so dependents such as the ads module can read
        // Settings values.
        notifyModuleReady()
    }

    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
