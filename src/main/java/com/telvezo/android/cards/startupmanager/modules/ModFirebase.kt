/*
 * Ready once the per-install ID exists: setup reads identifierForVendor, which on first access
 * creates a random UUID and stores it in the module's preferences file. Later reads return the
 * stored value.
 */
package com.telvezo.android.cards.startupmanager.modules

import android.content.Context
import com.telvezo.android.cards.App
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import java.util.UUID

/** Initialises Firebase and keeps the per-install device ID. */
object ModFirebase : StartupModule {
    const val name = "ModFirebase"

    override fun name(): String = name

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name)

    override fun setup(mode: SetupMode) {
        // Read only for its side effect, so the ID is created and stored before dependents start.
        identifierForVendor
        notifyModuleReady()
    }


    /** Stable per-install device ID, made at the first start-up and persisted. */
    val identifierForVendor: String
        /**
         * Synchronized so two first reads cannot each make and store a different UUID.
         */
        @Synchronized get() {
            val preferences = App.context.getSharedPreferences(name, Context.MODE_PRIVATE)
            // Null when never stored, for example after app data is cleared, which yields a new
            // ID.
            return preferences.getString("identifierForVendor", null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString("identifierForVendor", it).apply() }
        }

    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
