// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): FirebaseMessaging
// with the registration token, with only the members the app calls, and the delivery of a push sent
// to that token (by the cards server's stand-in) into the app's FirebaseMessagingService, the
// service the manifest declares for com.google.firebase.MESSAGING_EVENT. The token is made once per
// process.
package com.google.firebase.messaging

import android.app.ActivityThread
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val registrationToken = "standin-fcm-" + UUID.randomUUID()

    val token: Task<String?>
        get() = Tasks.forResult(registrationToken)

    /** Hands a data message sent to token to the messaging service on the main looper; a token of no device here is dropped. */
    internal fun deliver(token: String, data: Map<String, String>) {
        if (token != registrationToken) return
        val application = ActivityThread.currentApplication() ?: return
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(application.packageName)
        val serviceName = application.packageManager.queryIntentServices(intent, 0).firstOrNull()?.serviceInfo?.name ?: return
        Handler(Looper.getMainLooper()).post {
            val service = Class.forName(serviceName).getDeclaredConstructor().newInstance() as FirebaseMessagingService
            service.onMessageReceived(RemoteMessage("standin-fcm", data, UUID.randomUUID().toString()))
        }
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
