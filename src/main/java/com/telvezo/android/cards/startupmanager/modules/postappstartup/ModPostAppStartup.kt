package com.telvezo.android.cards.startupmanager.modules.postappstartup

import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.modules.ModAppStartupsCounter
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.startupmanager.modules.ModSettings

/** One-off actions run from the main menu after start-up. */
object ModPostAppStartup : StartupModule {
    const val name = "ModPostAppStartup"

    override fun name(): String = name

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name, ModSettings.name, ModAppStartupsCounter.name)

    override fun setup(mode: SetupMode) {
        TODO("start")
    }


    /** True once the actions that follow start-up can run. */
    var ready = false
        private set

    /** Runs the one-off actions that follow start-up, then completion. */
    fun executeIfNecessary(completion: () -> Unit) {
        TODO("start")
    }

    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
