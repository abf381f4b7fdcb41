/*
 * Wraps one settings section row: a LinearLayout root, exposed again as entry, with content and
 * itemIndex TextViews.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_settings_section_item.xml, in the shape the Android Gradle plugin generates. */
class FragmentSettingsSectionItemBinding private constructor(
    val root: LinearLayout,
    val entry: LinearLayout,
    val content: TextView,
    val itemIndex: TextView
) {
    companion object {
        /**
         * Parent supplies layout params; the row is attached only when attachToParent is true and
         * parent is not null.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentSettingsSectionItemBinding {
            val view = inflater.inflate(R.layout.fragment_settings_section_item, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * entry is the same object as root; child could not return it, because it never matches
         * the view it starts from.
         */
        @JvmStatic
        fun bind(view: View) = FragmentSettingsSectionItemBinding(
            view as LinearLayout,
            view as LinearLayout,
            view.child(R.id.content),
            view.child(R.id.itemIndex)
        )
    }
}
