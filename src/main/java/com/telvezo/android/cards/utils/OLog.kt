package com.telvezo.android.cards.utils

import android.util.Log

fun olog(message: String, caller: Any? = null) {
    Log.d("cards", if (caller == null) message else "${caller.javaClass.simpleName}: $message")
}
