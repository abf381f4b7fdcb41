/*
 * Start-up module that, once constants, settings, the device ID and the cards server client are
 * ready, runs loadAndApplyTokenAndRemoteSettings on the IO dispatcher. A network IOException marks
 * it not ready; only that failure path reports readiness here.
 */
package com.telvezo.android.cards.startupmanager.modules

import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleNotReady
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException

/** Loads the server token and the remote settings (see loadAndApplyTokenAndRemoteSettings). */
object ModTokenAndRemoteSettingsLoader : StartupModule {
    const val name = "ModTokenAndRemoteSettingsLoader"

    override fun name(): String = name

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name, ModSettings.name, ModFirebase.name, ModCardsServer.name)

    override fun setup(mode: SetupMode) {
        // A new scope per setup, tied to no lifecycle, so the request outlives its caller.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                loadAndApplyTokenAndRemoteSettings()
            } catch (e: IOException) {
                // The server could not be reached: the module stays not ready.
                notifyModuleNotReady()
            }
        }
    }


    /**
     * Same value as name, usable as a log tag.
     */
    internal const val DEBUG_TAG = name

    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
