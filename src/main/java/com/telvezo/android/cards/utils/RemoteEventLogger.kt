package com.telvezo.android.cards.utils

import android.util.Log

/** Records app events for remote diagnosis; with no analytics service on board they go to the device log. */
object RemoteEventLogger {
    private const val TAG = "cards.events"

    fun logEvent(name: String) {
        Log.i(TAG, name)
    }

    fun logEvent(name: String, params: Map<String, String>) {
        Log.i(TAG, "$name $params")
    }

    fun logEvent(name: String, e: Exception, fatal: Boolean) {
        if (fatal) Log.e(TAG, name, e) else Log.w(TAG, name, e)
    }
}
