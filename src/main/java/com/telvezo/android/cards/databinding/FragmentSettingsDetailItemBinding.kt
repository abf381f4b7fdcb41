/*
 * Wraps one settings detail row: a LinearLayout root with a label TextView, a SwitchCompat and a
 * Spinner, and bind always resolves both controls.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_settings_detail_item.xml, in the shape the Android Gradle plugin generates. */
class FragmentSettingsDetailItemBinding private constructor(
    val root: LinearLayout,
    val label: TextView,
    val switchControl: SwitchCompat,
    val choiceControl: Spinner
) {
    companion object {
        /**
         * Row inflation uses parent only for layout params; addView needs both attachToParent set
         * to true and a non-null parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentSettingsDetailItemBinding {
            val view = inflater.inflate(R.layout.fragment_settings_detail_item, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * Both switchControl and choiceControl must exist in the layout, or child throws
         * NullPointerException.
         */
        @JvmStatic
        fun bind(view: View) = FragmentSettingsDetailItemBinding(
            view as LinearLayout,
            view.child(R.id.label),
            view.child(R.id.switchControl),
            view.child(R.id.choiceControl)
        )
    }
}
