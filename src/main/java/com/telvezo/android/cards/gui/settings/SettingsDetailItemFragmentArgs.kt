/*
 * Carries currSection, the one string argument of settingsDetailItemFragment. toBundle writes it
 * under that key and fromBundle reads it back.
 */
package com.telvezo.android.cards.gui.settings

import android.os.Bundle
import androidx.navigation.NavArgs

/** Safe Args arguments of settingsDetailItemFragment (res/xml/nav_graph.xml). */
data class SettingsDetailItemFragmentArgs(
    val currSection: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("currSection", this.currSection)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SettingsDetailItemFragmentArgs {
            bundle.setClassLoader(SettingsDetailItemFragmentArgs::class.java.classLoader)
            return SettingsDetailItemFragmentArgs(required(bundle, "currSection"))
        }

        private fun required(bundle: Bundle, name: String): String {
            // A missing key fails here, and a key present but holding null fails on the next line;
            // both throw IllegalArgumentException with the argument's name.
            require(bundle.containsKey(name)) { "Required argument \"$name\" is missing and does not have an android:defaultValue" }
            return requireNotNull(bundle.getString(name)) { "Argument \"$name\" is marked as non-null but was passed a null value." }
        }
    }
}
