// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): a received push,
// with only the members the app reads.
package com.google.firebase.messaging

class RemoteMessage(val from: String?, val data: Map<String, String>, val messageId: String?)
