/*
 * Shows the settings of one section in a list, either as a navigation destination or as a dialog.
 * In navigation use the section index comes from the nav args. In dialog use it comes from
 * currSectionWhenInDialogMode, or from a companion value kept from the last dialog. onCreateView
 * loads that section through Settings and wires the toolbar and close button. It also builds the
 * adapter and registers an observer that refreshes the list when settings change; onDestroyView
 * unregisters it. On dismissal, dialogCloseListener learns whether the parent dialog should close
 * too.
 */
package com.telvezo.android.cards.gui.settings

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.telvezo.android.cards.databinding.FragmentSettingsDetailItemListBinding
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.SettingsModelSection
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.setDialogSize
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType

class SettingsDetailItemFragment: DialogFragment() {

    companion object {
        /**
         * This is shared by all instances and outlives any one of them, so a recreated dialog can
         * reopen the last section. It starts as "0", so section 0 is used if no dialog was ever
         * assigned one.
         */
        private var lastCurrSectionKeptForDialogReloadAfterSwitchingBetweenNightAndDayMode: String = "0"
    }

    private lateinit var _binding: FragmentSettingsDetailItemListBinding
    private lateinit var model: SettingsModelSection
    private lateinit var notificationObserver: NotificationsObserver
    var dialogCloseListener: MyDialogCloseListener? = null

    val args: SettingsDetailItemFragmentArgs by navArgs()
    /**
     * "notAssigned" is a sentinel; in dialog use the caller must set an index before the view is
     * created.
     */
    var currSectionWhenInDialogMode: String = "notAssigned"
    private var dismissParentDialogToo: Boolean = false

    /**
     * In dialog mode an assigned index is copied into the companion value on each read. A
     * recreated instance, whose field is back to "notAssigned", then reads the same value:
     * assigning "3" stores "3", and the new instance gets "3".
     */
    private val currSection: String
        get() = if (dialog != null) {
            if (currSectionWhenInDialogMode == "notAssigned") {
                lastCurrSectionKeptForDialogReloadAfterSwitchingBetweenNightAndDayMode
            } else {
                lastCurrSectionKeptForDialogReloadAfterSwitchingBetweenNightAndDayMode =
                    currSectionWhenInDialogMode
                lastCurrSectionKeptForDialogReloadAfterSwitchingBetweenNightAndDayMode
            }
        } else {
            args.currSection
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // Back and outside touches do not dismiss it; only the toolbar navigation icon or the
        // close button does.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSettingsDetailItemListBinding.inflate(inflater, container, false)

        // toInt throws NumberFormatException if the section string is not numeric.
        model = Settings.getSettingsPanelSection(currSection.toInt())

        _binding.toolbar.title = localized(model.label)

        _binding.toolbar.setNavigationOnClickListener { v ->
            if (dialog != null) {
                // This closes only this dialog; dismissParentDialogToo stays false.
                dismissAllowingStateLoss()
            } else {
                Navigation.findNavController(_binding.root).popBackStack()
            }
        }

        _binding.closeBtn.setEnabled(true)

        _binding.closeBtn.setOnClickListener { v ->
            if (dialog != null) {
                // The flag is set before dismissing so that onDismiss passes true to the listener.
                dismissParentDialogToo = true
                dismissAllowingStateLoss()
            } else {
                // pops this screen and the parent settings screen
                Navigation.findNavController(_binding.root).popBackStack()
                Navigation.findNavController(_binding.root).popBackStack()
            }
        }

        with(_binding.settingsDetailList) {
            layoutManager = LinearLayoutManager(context)
            adapter = SettingsDetailItemRecyclerViewAdapter(model, context, requireActivity())
            // The observer keeps a reference to this adapter; a new one is registered on every
            // onCreateView.
            notificationObserver = NotificationsObserver(adapter = adapter as SettingsDetailItemRecyclerViewAdapter)
            NotificationCenter.addObserver(
                type = NotificationType.ONMDSettingsUpdatedAfterInternalModelChange,
                notificationObserver)
        }

        return _binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (dialog != null) {
            setDialogSize(this)
            // A transparent window background, so the window adds no background of its own.
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onResume() {
        super.onResume()
        if (dialog != null) {
            // The window is assumed to exist whenever the dialog does; the !! would throw
            // otherwise.
            FragmentUtils.hideSystemUI(dialog!!.window!!)
        } else {
            FragmentUtils.hideSystemUI(requireActivity().window)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Without a listener, the dismissal and the parent-close flag are not reported anywhere.
        if (dialogCloseListener != null) {
            dialogCloseListener!!.handleDialogClose(dialog, dismissParentDialogToo)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the observer here, paired with adding it in onCreateView, stops notifications
        // from reaching an adapter whose view is gone.
        NotificationCenter.removeObserver(notificationObserver)
    }

    private class NotificationsObserver(private val adapter: SettingsDetailItemRecyclerViewAdapter) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The whole list is redrawn whatever the intent carries.
            adapter.notifyDataSetChanged()
        }
    }

}
