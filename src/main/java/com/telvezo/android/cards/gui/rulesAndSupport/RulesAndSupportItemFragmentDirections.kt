/*
 * Builds the navigation directions that leave rulesAndSupportItemFragment. The gestures-help
 * action carries no arguments, while the HTML-viewer action carries the page name and title in a
 * Bundle. Callers get both from the companion's factory functions, and the private constructor
 * keeps the outer class from ever being created.
 */
package com.telvezo.android.cards.gui.rulesAndSupport

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.telvezo.android.cards.R

/** Safe Args directions of rulesAndSupportItemFragment (res/xml/nav_graph.xml). */
class RulesAndSupportItemFragmentDirections private constructor() {
    /**
     * Private, so callers see it only as NavDirections; as a data class, two directions with the
     * same page and title compare equal.
     */
    private data class ActionRulesAndSupportItemFragmentToHtmlViewerFragment(
        val htmlPageName: String,
        val title: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_rulesAndSupportItemFragment_to_htmlViewerFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // These keys must match the argument names the destination declares.
            result.putString("htmlPageName", this.htmlPageName)
            result.putString("title", this.title)
            return result
        }
    }

    companion object {
        fun actionRulesAndSupportItemFragmentToHelpGesturesItemFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_rulesAndSupportItemFragment_to_helpGesturesItemFragment)

        fun actionRulesAndSupportItemFragmentToHtmlViewerFragment(htmlPageName: String, title: String): NavDirections =
            ActionRulesAndSupportItemFragmentToHtmlViewerFragment(htmlPageName, title)
    }
}
