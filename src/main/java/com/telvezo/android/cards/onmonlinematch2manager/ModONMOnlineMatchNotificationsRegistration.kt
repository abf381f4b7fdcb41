/*
 * Registers the device for online-match push notifications as a startup module: setup creates one
 * registerer, which asks Firebase Messaging for the device token asynchronously and, on success,
 * sends vendor ID, player ID and token to the online-match service on an IO coroutine. Readiness
 * is reported right after the token request starts, not after the server answers. The registerer
 * is kept in a property, so later tokens passed to the object's forwarding method reach the same
 * instance. Calls made before setup are dropped.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import com.telvezo.android.cards.startupmanager.modules.ModCardsServer
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.startupmanager.modules.ModFirebase
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Startup module that registers this device for the remote notifications of the
 * online-match server, associated to the user registered on that server.
 */
object ModONMOnlineMatchNotificationsRegistration : StartupModule {

    /**
     * Backs the TAG getter used by the nested class's log calls; name() returns the same text as a
     * separate literal, so both must change together.
     */
    const val name = "ModONMOnlineMatchNotificationsRegistration"

    override fun name(): String {
        return "ModONMOnlineMatchNotificationsRegistration"
    }

    override fun willCallNotifyModuleReady() {
    }

    override fun willCallNotifyModuleNotReady() {
    }

    override fun dependsOnModules(): List<String> { //return list of modules required to load before this module
        return listOf(
            "ModTokenAndRemoteSettingsLoader",
            "ModConstants",
            "ModGooglePlayGames",
            "ModLoginPlayerOnTelvezoServer"
        )
    }

    override fun setup(mode: SetupMode) {
        // The null check makes repeated setup calls skip a second registerer and a second token
        // request, while readiness is still reported on every call.
        if (onlineMatchNotificationsRegisterer == null) {
            onlineMatchNotificationsRegisterer = ONMOnlineMatchNotificationsRegisterer()
            onlineMatchNotificationsRegisterer?.setupNotifications()
        }
        // Runs before the token callback fires, so modules waiting on this one cannot assume the
        // server already knows the token.
        notifyModuleReady(this)
    }

    override fun reloadsPeriodicallyAfterTimeout(): Long? {
        return null
    }

    override fun reloadWhenApplicationWillEnterForeground(): Boolean {
        return false
    }

    override fun ancestorReady(ancestor: StartupModule) {
    }

    override fun ancestorNotReady(ancestor: StartupModule) {
    }



    private val TAG: String
        get() = name


    //MEMBERS
    var onlineMatchNotificationsRegisterer: ONMOnlineMatchNotificationsRegisterer? = null
        private set

    //ACCESSORS
    fun registerRemoteNotificationAvailabilityOnServer(devToken: String) {
        // Safe call: until setup has created the registerer, the token is silently ignored.
        onlineMatchNotificationsRegisterer?.registerRemoteNotificationAvailabilityOnServer(devToken)
    }

    //LOCAL CLASSES
    class ONMOnlineMatchNotificationsRegisterer {
        //PUBLIC ENUMS

        enum class RemoteNotificationsStatus {
            notAvailableUnknown, notAvailableTurnedOff, available;

            /**
             * True for both not-available values, false only for available.
             */
            fun getNotAvailable(): Boolean {
                return (this == notAvailableUnknown || this == notAvailableTurnedOff)
            }
        }

        //MEMBERS
        var remoteNotificationStatus: RemoteNotificationsStatus =
            RemoteNotificationsStatus.notAvailableUnknown
            private set

        fun setupNotifications() {
            // With the debug flag set, no token is requested and the server is never contacted, so
            // the status stays notAvailableUnknown.
            if ((ModConstants.debugDoNotAskToRegisterForNotifications)) {

                remoteNotificationStatus = RemoteNotificationsStatus.notAvailableUnknown
                return
            }

            FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String?> ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                    // A failed fetch is only logged; nothing here retries it.
                    remoteNotificationStatus = RemoteNotificationsStatus.notAvailableUnknown
                    return@addOnCompleteListener
                }

                // Set before the server call, so a later server failure does not move the status
                // back.
                remoteNotificationStatus = RemoteNotificationsStatus.available

                // Throws if a successful task yields a null token.
                val token = task.result!!

                registerRemoteNotificationAvailabilityOnServer(token)
            }
        }

        fun registerRemoteNotificationNonAvailabilityOnServer() {

            val onmOnlineMatchService = ModCardsServer.onlineMatch2Service
            val vendorID = ModFirebase.identifierForVendor

            // Catches and logs any exception thrown inside the launched coroutine, so a failed
            // server call ends there without a retry.
            val handler = CoroutineExceptionHandler { _, exception ->
                Log.w(TAG, "registerRemoteNotificationNonAvailabilityOnServer failed", exception)
            }
            // A new unbound scope is created per call; the launch is fire-and-forget and this
            // method returns at once.
            CoroutineScope(Dispatchers.IO + handler).launch {
                onmOnlineMatchService.notifyNonAvailabilityOnServer(vendorID)
            }
        }

        fun registerRemoteNotificationAvailabilityOnServer(devToken: String) {

            val onmOnlineMatchService = ModCardsServer.onlineMatch2Service
            // Read when the call is made, so it reflects whatever player ID the Play Games module
            // holds at that moment.
            val playerID = ModGooglePlayGames.playerID
            val vendorID = ModFirebase.identifierForVendor

            val handler = CoroutineExceptionHandler { _, exception ->
                Log.w(TAG, "registerRemoteNotificationAvailabilityOnServer failed", exception)
            }
            CoroutineScope(Dispatchers.IO + handler).launch {
                onmOnlineMatchService.notifyAvailabilityOnServer(vendorID, playerID, devToken)
            }
        }
    }
}
