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

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
