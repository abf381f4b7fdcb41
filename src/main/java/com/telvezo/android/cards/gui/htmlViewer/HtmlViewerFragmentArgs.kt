/*
 * Carries the two string arguments of the HTML viewer destination to and from a Bundle, keyed by
 * their parameter names.
 */
package com.telvezo.android.cards.gui.htmlViewer

import android.os.Bundle
import androidx.navigation.NavArgs

/** Safe Args arguments of htmlViewerFragment (res/xml/nav_graph.xml). */
data class HtmlViewerFragmentArgs(
    val htmlPageName: String,
    val title: String
) : NavArgs {
    /**
     * The keys written here must match the ones fromBundle reads.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("htmlPageName", this.htmlPageName)
        result.putString("title", this.title)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HtmlViewerFragmentArgs {
            bundle.setClassLoader(HtmlViewerFragmentArgs::class.java.classLoader)
            return HtmlViewerFragmentArgs(required(bundle, "htmlPageName"), required(bundle, "title"))
        }

        private fun required(bundle: Bundle, name: String): String {
            // A missing key and a key holding null fail separately, each with an
            // IllegalArgumentException that names the argument.
            require(bundle.containsKey(name)) { "Required argument \"$name\" is missing and does not have an android:defaultValue" }
            return requireNotNull(bundle.getString(name)) { "Argument \"$name\" is marked as non-null but was passed a null value." }
        }
    }
}
