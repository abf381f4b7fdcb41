package com.telvezo.android.cards.startupmanager.modules.postappstartup

import androidx.navigation.fragment.findNavController
import com.telvezo.android.cards.gui.menu.MainMenuFragment
import com.telvezo.android.cards.gui.menu.MainMenuFragmentDirections
import com.telvezo.android.cards.persistence.PersistenceManager
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import com.telvezo.android.cards.startupmanager.modules.ModAppStartupsCounter
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.startupmanager.modules.ModSettings

/** One-off actions run from the main menu after start-up. */
object ModPostAppStartup : StartupModule {
    const val name = "ModPostAppStartup"

    override fun name(): String = name

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name, ModSettings.name, ModAppStartupsCounter.name)

    override fun setup(mode: SetupMode) {
        executed = false
        ready = true
        notifyModuleReady()
    }


    /** True once the actions that follow start-up can run. */
    var ready = false
        private set

    internal var executed = false

    /**
     * Runs once per start of MainActivity the actions that follow it, then completion: a game
     * persisted earlier (a suspended one) is restored and its table opened.
     */
    fun executeIfNecessary(completion: () -> Unit) {
        if (!executed) {
            executed = true
            if (PersistenceManager.restoredLastPersistedGameIfAny()) {
                MainMenuFragment.getEventualMainMenuFragment()?.findNavController()
                    ?.navigate(MainMenuFragmentDirections.actionMainMenuFragmentToGameFragment())
            }
        }
        completion()
    }

    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
