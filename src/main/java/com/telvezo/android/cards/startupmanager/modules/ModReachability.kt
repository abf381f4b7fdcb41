/*
 * Tracks network connectivity through the system ConnectivityManager and gates network-dependent
 * actions on it. Readiness is reported from a default-network callback rather than during setup.
 * proceedIfNetworkIsReachable checks the current state at call time and shows a localized error
 * alert when there is no connection.
 */
package com.telvezo.android.cards.startupmanager.modules

import android.content.Context.CONNECTIVITY_SERVICE
import android.net.ConnectivityManager
import android.net.Network

import com.telvezo.android.cards.App
import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import com.telvezo.android.cards.utils.localized

object ModReachability : StartupModule {

    const val name = "ModReachability"

    internal val DEBUG_TAG: String
        get() = name

    override fun name(): String = name

    private fun connectivityManager(): ConnectivityManager =
        App.context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

    fun isNetworkReachable() =
        connectivityManager().activeNetworkInfo?.isConnectedOrConnecting ?: false

    override fun setup(mode: SetupMode) {
        // The module becomes ready once a default network is available.
        connectivityManager().registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // If no default network ever becomes available, readiness is never reported from
                // here.
                ModReachability.notifyModuleReady()
            }
        })
    }

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name)

    fun networkIsReachable() = isNetworkReachable()
    fun networkNotReachable() = !isNetworkReachable()

    fun proceedIfNetworkIsReachable(
        executingIfSuccess: () -> Unit,
        executingIfFailed: () -> Unit = {}
    ) {
        if (networkNotReachable()) {
            // The failure callback runs before the alert is requested, and the success callback is
            // skipped.
            executingIfFailed()
            ErrorAlert.show(R.string.NetworkIsNotReacheableMessage.localized)
            return
        }
        executingIfSuccess()
    }

    override fun willCallNotifyModuleReady() {}
    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleNotReady() {}
    /**
     * Opts out of reloading on foreground, and the null timeout below opts out of periodic reload.
     */
    override fun reloadWhenApplicationWillEnterForeground(): Boolean {
        return false
    }

    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
