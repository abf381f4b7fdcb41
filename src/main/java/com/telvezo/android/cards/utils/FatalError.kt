package com.telvezo.android.cards.utils

import android.util.Log

/** Logs the message and stops the current flow: reached only on an execution path that must not happen. */
fun onmFatalError(message: String): Nothing {
    Log.e("cards", "FATAL: $message")
    throw IllegalStateException(message)
}
