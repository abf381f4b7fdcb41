package com.telvezo.android.cards.startupmanager.modules

import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule

/** Logs the player in on the cards server. */
object ModLoginPlayerOnTelvezoServer : StartupModule {
    const val name = "ModLoginPlayerOnTelvezoServer"

    override fun name(): String = name

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name, ModCardsServer.name, ModTokenAndRemoteSettingsLoader.name, ModGooglePlayGames.name)

    override fun setup(mode: SetupMode) {
        TODO("server")
    }


    /** True once the player is logged in on the cards server. */
    var loginToTelvezoServerCompleted = false
        private set

    /** The player's ID on the cards server. */
    fun getPlayerID(): String = TODO("server")

    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
