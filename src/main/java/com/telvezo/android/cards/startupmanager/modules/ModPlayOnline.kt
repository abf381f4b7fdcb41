/*
 * Gates entry to an online game behind a chain of asynchronous checks and holds a flag saying
 * whether online play is enabled. Setup reads that flag from the remote settings, or forces it on
 * through a debug constant, and then reports readiness. The precheck runs the network reachability
 * check, the app-update check and the Google Play Games login in that order. It consults the flag
 * only after all three pass, and a failing step or a disabled flag leads to the failure callback.
 */
package com.telvezo.android.cards.startupmanager.modules

import android.os.Handler
import android.os.Looper

import com.telvezo.android.cards.R
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager
import com.telvezo.android.cards.startupmanager.modules.settings.model.onmd_android_onlinegame_enabled
import com.telvezo.android.cards.utils.AlertWrapper
import com.telvezo.android.cards.utils.localized

object ModPlayOnline : StartupModule {

    const val name = "ModPlayOnline"

    private val DEBUG_TAG: String
        get() = name
    override fun name(): String = name

    override fun setup(mode: SetupMode) {
        // Sets the flag before readiness is reported, so the flag already holds the remote value
        // by then.
        this.setupUpdateOnlineGameIsActiveFlag()
        ModPlayOnline.notifyModuleReady()
    }

    override fun dependsOnModules(): List<String> = listOf(
        ModReachability.name,
        ModGooglePlayGames.name,
        ModAppUpdater.name,
        ModSoundManager.name,
        ModTokenAndRemoteSettingsLoader.name,
        ModLoginPlayerOnTelvezoServer.name,
        ModConstants.name
    )

    private fun setupUpdateOnlineGameIsActiveFlag() {
        if (ModConstants.debugForceRemoteSettingOnlineGameToEnabled) {
            ModPlayOnline.onlineGameIsActive = true
            return
        }
        ModPlayOnline.onlineGameIsActive = Settings.onmd_android_onlinegame_enabled
    }

    /**
     * Starts as true, so a precheck made before setup treats online play as enabled.
     */
    private var onlineGameIsActive = true
        private set

    private fun showOnlineGameIsNotActiveAlert() {
        // Posting runs the alert on the main thread whatever thread the login completion uses.
        // Because the alert is deferred, failureCompletion below runs before it appears.
        Handler(Looper.getMainLooper()).post {
            AlertWrapper.showAlert(
                title = R.string.alert_modPlayOnline_onlineGameIsNotActive_title.localized,
                message = R.string.alert_modPlayOnline_onlineGameIsNotActive_message.localized,
                cancelButtonTitle = R.string.alert_modPlayOnline_onlineGameIsNotActive_closeBtn.localized
            )
        }
    }

    fun precheckPlayOnlineGameIfPossible(
        successCompletion: () -> Unit,
        failureCompletion: () -> Unit
    ) {
        // Each check starts the next only on success. For example, with no network only
        // executingIfFailed runs, so failureCompletion is called and neither the update check nor
        // the login is attempted.
        ModReachability.proceedIfNetworkIsReachable(executingIfSuccess = {
            ModAppUpdater.executeForOnlineGameOtherwiseShowUpdateRequiredAlert(execute = {
                ModGooglePlayGames.askForLoginToGooglePlayGamesThenExecute(
                    purpose = ModGooglePlayGames.Purpose.PLAY_ONLINE,
                    successCompletion = {
                        if (onlineGameIsActive) {
                            successCompletion()
                        } else {
                            showOnlineGameIsNotActiveAlert()
                            failureCompletion()
                        }
                    },
                    failedCompletion = {
                        failureCompletion()
                    }
                )
            }, executeIfUpdateNeeded = {
                failureCompletion()
            })
        }, executingIfFailed = { failureCompletion() })
    }

    override fun willCallNotifyModuleReady() {}
    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean {
        return false
    }

    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
