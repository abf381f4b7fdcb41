package com.telvezo.android.cards.startupmanager.modules

import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupManager
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleNotReady
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException

/** Logs the player in on the cards server. */
object ModLoginPlayerOnTelvezoServer : StartupModule {
    const val name = "ModLoginPlayerOnTelvezoServer"

    override fun name(): String = name

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name, ModCardsServer.name, ModTokenAndRemoteSettingsLoader.name, ModGooglePlayGames.name)

    /** Runs once ModGooglePlayGames has a signed-in player; the server's Firebase token goes to ModGooglePlayGames. */
    override fun setup(mode: SetupMode) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val dto = ModCardsServer.playerService.login(vendorID = ModFirebase.identifierForVendor, playerID = getPlayerID(), alias = ModGooglePlayGames.playerAlias).body()
                if (dto?.success == true) {
                    loginToTelvezoServerCompleted = true
                    ModGooglePlayGames.loginToTelvezoServerCompleted(dto.firebaseJWT)
                    notifyModuleReady()
                } else {
                    notifyModuleNotReady()
                }
            } catch (e: IOException) {
                // The server could not be reached: the module stays not ready.
                notifyModuleNotReady()
            }
        }
    }


    /** True once the player is logged in on the cards server. */
    var loginToTelvezoServerCompleted = false
        private set

    /** The player's ID on the cards server: the signed-in Play Games player's (anonymous otherwise). */
    fun getPlayerID(): String = ModGooglePlayGames.getPlayerID()

    /** ModGooglePlayGames ready again after a sign-in, once this module was set up: the new player logs in. */
    override fun ancestorReady(ancestor: StartupModule) {
        if (ancestor === ModGooglePlayGames && !loginToTelvezoServerCompleted && name in StartupManager.readyModules) setup(SetupMode.firstSetup)
    }

    /** A sign-out: the player is no longer logged in on the cards server. */
    override fun ancestorNotReady(ancestor: StartupModule) {
        if (ancestor === ModGooglePlayGames) loginToTelvezoServerCompleted = false
    }
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
