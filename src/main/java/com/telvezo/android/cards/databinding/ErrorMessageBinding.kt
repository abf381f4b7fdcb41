/*
 * Holds the views of the error message layout: inflate builds the view tree, and bind looks up the
 * panel and its text view by ID.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.telvezo.android.cards.R

/** View binding of res/layout/error_message.xml, in the shape the Android Gradle plugin generates. */
class ErrorMessageBinding private constructor(
    val root: ConstraintLayout,
    val errorMessagePanel: LinearLayout,
    val errorMessage: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ErrorMessageBinding {
            // Inflated unattached so that the returned view is the layout's own root, not the
            // parent; the parent is used only to create the root's layout parameters.
            val view = inflater.inflate(R.layout.error_message, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View) = ErrorMessageBinding(
            view as ConstraintLayout,
            view.child(R.id.errorMessagePanel),
            view.child(R.id.errorMessage)
        )
    }
}
