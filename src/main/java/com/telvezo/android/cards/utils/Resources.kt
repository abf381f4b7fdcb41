package com.telvezo.android.cards.utils

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.telvezo.android.cards.App

/** The drawable resource with that name at its own size (bounds set, as setCompoundDrawables needs), or null. */
fun drawable(name: String): Drawable? {
    val context = App.context
    val resId = context.resources.getIdentifier(name, "drawable", context.packageName)
    return if (resId == 0) null else ContextCompat.getDrawable(context, resId)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
}

@JvmName("drawableNamed")
fun String.drawable(): Drawable? = drawable(this)

/** ID of the raw resource with this name, 0 when there is none. */
fun String.rawResourceID(): Int = App.context.resources.getIdentifier(this, "raw", App.context.packageName)

/** Language folder of the HTML assets: the app ships its pages in English only. */
fun telvezoLanguageCode(): String = "en"
