/*
 * Binds a flat list of section headers and entries into a RecyclerView and turns taps on entries
 * into support actions. getItemViewType picks a holder type for each item. onBindViewHolder fills
 * in the text and icon and stores the row position in a hidden index view. The click listener, set
 * once per entry holder, reads that position back to find the tapped entry. Each entry's action
 * string selects what happens: page and help screens open as dialogs through DialogManager when
 * inDialogMode is true and through the navigation graph otherwise, with dialogCloseListener passed
 * on to child dialogs.
 */
package com.telvezo.android.cards.gui.rulesAndSupport

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.telvezo.android.cards.databinding.FragmentRulesAndSupportItemSectionEntryBinding
import com.telvezo.android.cards.databinding.FragmentRulesAndSupportItemSectionHeaderBinding
import com.telvezo.android.cards.gui.DialogManager
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.contactus.ContactSupportManager
import com.telvezo.android.cards.gui.contactus.ContactUsByMail
import com.telvezo.android.cards.gui.cutoutdetector.CutoutDetectorView
import com.telvezo.android.cards.gui.helpGestures.HelpGesturesItemFragment
import com.telvezo.android.cards.gui.htmlViewer.HtmlViewerFragment
import com.telvezo.android.cards.gui.rulesAndSupport.jsonModel.RulesAndSupportPlaceholderItem
import com.telvezo.android.cards.gui.rulesAndSupport.jsonModel.RulesAndSupportPlaceholderItem.SectionEntry
import com.telvezo.android.cards.gui.rulesAndSupport.jsonModel.RulesAndSupportPlaceholderItem.SectionHeader
import com.telvezo.android.cards.startupmanager.modules.ModAskConsentGoogleCMP
import com.telvezo.android.cards.utils.ReviewAsker
import com.telvezo.android.cards.utils.drawable
import com.telvezo.android.cards.utils.localized

/**
 * inDialogMode must match how the hosting fragment is shown: when it is false, taps call
 * findNavController, which needs the list to sit inside a navigation host.
 */
class RulesAndSupportItemRecyclerViewAdapter(
    private val values: List<RulesAndSupportPlaceholderItem>,
    private val context: Context,
    private val activity: FragmentActivity,
    private val inDialogMode: Boolean,
    private val dialogCloseListener: MyDialogCloseListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class SectionHeaderViewHolder(binding: FragmentRulesAndSupportItemSectionHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val contentView: TextView = binding.content

        /**
         * Appends the displayed text to the default holder description.
         */
        override fun toString(): String {
            return super.toString() + " '" + contentView.text + "'"
        }
    }

    inner class SectionEntryViewHolder(binding: FragmentRulesAndSupportItemSectionEntryBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val contentView: TextView = binding.content
        /**
         * Holds the adapter position as text, written in onBindViewHolder and parsed back on
         * click; an entry bound at position 3 shows "3", and a tap then reads values[3].
         */
        val itemIndex: TextView = binding.itemIndex

        init {
            val lp: LinearLayout.LayoutParams =
                contentView.layoutParams as LinearLayout.LayoutParams
            // Runs once, when the holder is created, so the cutout margin is added to the layout's
            // base margin a single time rather than again on each rebind.
            lp.leftMargin += CutoutDetectorView.leftCutoutMargin

            // One listener per holder serves whatever row the holder is later rebound to, because
            // the index is read at tap time, not captured here.
            binding.entry.setOnClickListener(View.OnClickListener { view ->
                val index: Int = itemIndex.text.toString().toInt()
                // The cast holds because entry holders are only bound to SectionEntry items, as
                // getItemViewType decides.
                val entry = (values[index] as SectionEntry).entry

                // An action string with no branch here matches nothing, and the tap does nothing.
                when (entry.action) {
                    "sendGameInProgressToSupport" -> {
                        ContactSupportManager.sendEventualGameToSupport(context)
                    }

                    "loadGameInProgressSentToSupport" -> {
                        ContactSupportManager.loadEventualGameFromSupport(context)
                    }

                    "contactUs" -> {
                        ContactUsByMail.contactUs(activity, context)
                    }

                    "showTelvezoBlogPage" -> {
                        showHtmlPage(
                            this@RulesAndSupportItemRecyclerViewAdapter,
                            entry.label,
                            "https://blog.cardmaker.example",
                            view
                        )
                    }

                    "showFacebookPage" -> {
                        showHtmlPage(
                            this@RulesAndSupportItemRecyclerViewAdapter,
                            entry.label,
                            "https://facebook.com/000000000000000",
                            view
                        )
                    }

                    "showExternalHtml" -> {
                        // The entry's externalURL travels the same path as a bundled page name, as
                        // the htmlPageName argument.
                        showHtmlPage(
                            this@RulesAndSupportItemRecyclerViewAdapter,
                            entry.label,
                            entry.externalURL,
                            view
                        )
                    }

                    "showHtmlViewController" -> {
                        showHtmlPage(
                            this@RulesAndSupportItemRecyclerViewAdapter,
                            entry.label,
                            entry.htmlPageName,
                            view
                        )
                    }

                    "showHelpGesturesViewController" -> {
                        // In dialog mode the gestures help opens as another dialog, and its close
                        // is reported to the hosting fragment so the system bars get hidden again;
                        // otherwise it is a navigation step.
                        if (inDialogMode) {
                            val helpGesturesItemFragment = HelpGesturesItemFragment()
                            helpGesturesItemFragment.dialogCloseListener = dialogCloseListener
                            DialogManager.show(
                                activity,
                                helpGesturesItemFragment,
                                "HelpGesturesItemFragment"
                            )
                        } else {
                            val action =
                                RulesAndSupportItemFragmentDirections.actionRulesAndSupportItemFragmentToHelpGesturesItemFragment()
                            view.findNavController().navigate(action)
                        }
                    }

                    "showAdsTrackingAndPrivacyPolicy" -> {
                        // The trailing lambda is empty, so nothing follows once the consent call
                        // completes.
                        ModAskConsentGoogleCMP.askGoogleUMPConsent(context, true)
                        {
                            //do nothing
                        }
                    }

                    "writeAReview" -> {
                        ReviewAsker.askedForReviewIfNecessary(true, activity)
                    }
                }
            })
        }

        override fun toString(): String {
            return super.toString() + " '" + contentView.text + "'"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType; any other value falls back to an entry holder.
        return when (viewType) {
            ITEM_VIEW_TYPE_HEADER -> {
                SectionHeaderViewHolder(
                    FragmentRulesAndSupportItemSectionHeaderBinding.inflate(
                        LayoutInflater.from(
                            parent.context
                        ), parent, false
                    )
                )
            }

            ITEM_VIEW_TYPE_ENTRY -> {
                SectionEntryViewHolder(
                    FragmentRulesAndSupportItemSectionEntryBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }

            else -> {
                SectionEntryViewHolder(
                    FragmentRulesAndSupportItemSectionEntryBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = values[position]

        if (holder is SectionHeaderViewHolder) {
            // The casts are valid because both the holder type and the item type follow
            // getItemViewType for this same position.
            holder.contentView.text = (item as SectionHeader).title.localized()
        } else if (holder is SectionEntryViewHolder) {
            val entry = (item as SectionEntry).entry

            holder.contentView.text = entry.label.localized()
            // Rewritten on every bind, so a recycled holder always points at the row it currently
            // shows.
            holder.itemIndex.text = position.toString()

            // The resource name is built by prefixing, so an icon value of "mail" looks up
            // "ic_mail".
            val drawable = ("ic_" + entry.icon).drawable()
            // setCompoundDrawables uses the drawable's existing bounds rather than its intrinsic
            // size, so those bounds decide how large the icon appears.
            holder.contentView.setCompoundDrawables(drawable, null, null, null)
        }
    }

    override fun getItemCount() = values.size

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, which Kotlin accepts only if these two subtypes cover every
        // item, so every position maps to exactly one of the two view types.
        return when (values[position]) {
            is SectionHeader -> ITEM_VIEW_TYPE_HEADER
            is SectionEntry -> ITEM_VIEW_TYPE_ENTRY
        }
    }

    //region help
    /*----------------------------------------------------------------------------------------------*/
    /*----------------------------------------- helpers --------------------------------------------*/
    /*----------------------------------------------------------------------------------------------*/

    private fun showHtmlPage(
        adapter: RulesAndSupportItemRecyclerViewAdapter,
        title: String,
        htmlPageName: String,
        view: View
    ) {
        // Only the mode flag is read from the adapter argument, and every call here passes this
        // same adapter. In dialog mode the viewer receives the title and page through fields and
        // gets the hosting fragment as its close listener.
        if (adapter.inDialogMode) {
            val fragment = HtmlViewerFragment()
            fragment.titleIfInDialogMode = title
            fragment.htmlPageNameIfInDialogMode = htmlPageName
            fragment.dialogCloseListener = dialogCloseListener
            DialogManager.show(
                activity,
                fragment,
                "HtmlViewerFragment"
            )
        } else {
            // Embedded, the page name and title travel as navigation arguments instead, in that
            // order.
            val action =
                RulesAndSupportItemFragmentDirections.actionRulesAndSupportItemFragmentToHtmlViewerFragment(
                    htmlPageName,
                    title
                )
            view.findNavController().navigate(action)
        }
    }
    //endregion

}
