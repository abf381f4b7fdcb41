package com.telvezo.android.cards.startupmanager.modules

import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule

/** Initialises Firebase and keeps the per-install device ID. */
object ModFirebase : StartupModule {
    const val name = "ModFirebase"

    override fun name(): String = name

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name)

    override fun setup(mode: SetupMode) {
        TODO("start")
    }


    /** Stable per-install device ID. */
    val identifierForVendor: String
        get() = TODO("start")

    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
