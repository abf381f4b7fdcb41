package com.telvezo.android.cards.databinding

import android.view.View
import android.view.ViewGroup

/**
 * Looks for [id] among the descendants of this view, never the view itself, as the generated
 * bindings do (androidx.viewbinding.ViewBindings.findChildViewById): an included layout's root takes
 * the include's id, which may equal the id of a view inside it.
 */
internal fun <T : View> View.child(id: Int): T {
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            getChildAt(i).findViewById<T>(id)?.let { return it }
        }
    }
    throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
}
