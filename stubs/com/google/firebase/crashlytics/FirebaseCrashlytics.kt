// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): records in memory
// what the app reports, with only the members the app calls.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    /** The last user identifier set. */
    var userId: String? = null
        private set

    fun setUserId(identifier: String) {
        userId = identifier
    }

    /** The custom keys set, by key. */
    val customKeys = HashMap<String, String>()

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    /** The log messages and the exceptions recorded, in order. */
    val logs = mutableListOf<String>()
    val recordedExceptions = mutableListOf<Throwable>()

    fun log(message: String) {
        logs += message
    }

    fun recordException(throwable: Throwable) {
        recordedExceptions += throwable
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
