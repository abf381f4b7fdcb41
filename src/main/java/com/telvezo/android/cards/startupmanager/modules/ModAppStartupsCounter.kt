package com.telvezo.android.cards.startupmanager.modules

import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule

/** Counts the app's start-ups across runs. */
object ModAppStartupsCounter : StartupModule {
    const val name = "ModAppStartupsCounter"

    override fun name(): String = name

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name, ModSettings.name)

    override fun setup(mode: SetupMode) {
        TODO("start")
    }


    /** True during the app's first ever start-up. */
    fun isFirstStarup(): Boolean = TODO("start")

    val isFirstStarup: Boolean
        @JvmName("isFirstStarupProperty") get() = isFirstStarup()

    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
