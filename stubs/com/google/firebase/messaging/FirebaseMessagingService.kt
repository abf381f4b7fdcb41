// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): the service that
// receives pushes; FirebaseMessaging delivers those sent to this device's token.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {
    }

    open fun onMessageReceived(message: RemoteMessage) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
