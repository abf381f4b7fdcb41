package com.telvezo.android.cards.utils

import com.telvezo.android.cards.App

private fun string(resId: Int, args: Array<out Any>): String =
    if (args.isEmpty()) App.context.getString(resId) else App.context.getString(resId, *args)

private fun stringNamed(key: String): String {
    val context = App.context
    val resId = context.resources.getIdentifier(key, "string", context.packageName)
    return if (resId == 0) key else context.getString(resId)
}

/** The string resource resId, formatted with args when given. */
fun localized(resId: Int, vararg args: Any): String = string(resId, args)

/** The string resource named key, or key itself when there is none. */
fun localized(key: String): String = stringNamed(key)

@JvmName("localizedResource")
fun Int.localized(vararg args: Any): String = string(this, args)

@JvmName("localizedKey")
fun String.localized(): String = stringNamed(this)

val Int.localized: String
    get() = string(this, emptyArray())
