package com.telvezo.android.cards.utils

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

/** Records app events for remote diagnosis in the Crashlytics log; exceptions are recorded as non-fatal reports. */
object RemoteEventLogger {

    fun logEvent(name: String) {
        Firebase.crashlytics.log(name)
    }

    fun logEvent(name: String, params: Map<String, String>) {
        Firebase.crashlytics.log("$name $params")
    }

    /** With report set, the exception is recorded as well as the event. */
    fun logEvent(name: String, e: Exception, report: Boolean) {
        Firebase.crashlytics.log(name)
        if (report) Firebase.crashlytics.recordException(e)
    }
}
