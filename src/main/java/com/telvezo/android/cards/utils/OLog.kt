/*
 * Writes debug lines to Logcat under a fixed tag for each area, so each area's output can be
 * filtered on its own.
 */
package com.telvezo.android.cards.utils

import android.util.Log

fun olog(message: String, caller: Any? = null) {
    // With a caller, the line starts with the caller's simple class name.
    Log.d("cards", if (caller == null) message else "${caller.javaClass.simpleName}: $message")
}

fun ologOnlineGame(message: String) {
    Log.d("cards.online", message)
}

fun ologGestureProcessor(message: String) {
    Log.d("cards.gestures", message)
}

fun ologMovesExecutor(message: String) {
    Log.d("cards.moves", message)
}
