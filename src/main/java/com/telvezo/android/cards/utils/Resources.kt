package com.telvezo.android.cards.utils

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.telvezo.android.cards.App
import java.util.Locale

/** The drawable resource with that name, or null. */
fun drawable(name: String): Drawable? {
    val context = App.context
    val resId = context.resources.getIdentifier(name, "drawable", context.packageName)
    return if (resId == 0) null else ContextCompat.getDrawable(context, resId)
}

@JvmName("drawableNamed")
fun String.drawable(): Drawable? = drawable(this)

/** ID of the raw resource with this name, 0 when there is none. */
fun String.rawResourceID(): Int = App.context.resources.getIdentifier(this, "raw", App.context.packageName)

/** Language folder of the HTML assets. */
fun telvezoLanguageCode(): String = if (Locale.getDefault().language == "it") "it" else "en"
