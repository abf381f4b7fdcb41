/*
 * Wraps a rules and support section header: a LinearLayout root with a single TextView named
 * content.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_rules_and_support_item_section_header.xml, in the shape the Android Gradle plugin generates. */
class FragmentRulesAndSupportItemSectionHeaderBinding private constructor(
    val root: LinearLayout,
    val content: TextView
) {
    companion object {
        /**
         * Inflates with parent for layout params; a null parent or a false attachToParent leaves
         * the view unattached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentRulesAndSupportItemSectionHeaderBinding {
            val view = inflater.inflate(R.layout.fragment_rules_and_support_item_section_header, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * Throws ClassCastException if the root is not a LinearLayout or content is not a
         * TextView.
         */
        @JvmStatic
        fun bind(view: View) = FragmentRulesAndSupportItemSectionHeaderBinding(
            view as LinearLayout,
            view.child(R.id.content)
        )
    }
}
