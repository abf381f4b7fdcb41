/*
 * Shows the settings section list either as a non-cancelable dialog or inside the navigation host,
 * and whether `dialog` is non-null picks the mode. That choice decides how the toolbar closes the
 * screen, what the adapter is told, whether the window is sized and made transparent, and which
 * window gets its system bars hidden. The adapter gets this fragment, so a detail dialog it opens
 * reports back through handleDialogClose. When this fragment is dismissed, it passes the event on
 * to the listener given to setDialogCloseListener, and only a listener set before dismissal hears
 * about it.
 */
package com.telvezo.android.cards.gui.settings

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import com.telvezo.android.cards.R
import com.telvezo.android.cards.databinding.FragmentSettingsSectionItemListBinding
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.startupmanager.modules.settings.model.SettingsModel
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.setDialogSize

/** The settings screen: one row per settings section, then sign-out and reset. Shown as a dialog (DialogManager) or as a navigation destination. */
class SettingsSectionItemFragment : DialogFragment(), MyDialogCloseListener {
    /**
     * Told when this fragment is dismissed. While it is null, dismissal reaches no one.
     */
    private var dialogCloseListener: MyDialogCloseListener? = null
    /**
     * Assigned in onCreateView. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _binding: FragmentSettingsSectionItemListBinding

    fun setDialogCloseListener(listener: MyDialogCloseListener) {
        dialogCloseListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // Only the toolbar closes it, like the detail screen it opens.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSettingsSectionItemListBinding.inflate(inflater, container, false)
        _binding.toolbar.title = localized(R.string.screens_settings)
        _binding.toolbar.setNavigationOnClickListener {
            // As a dialog it dismisses itself even after state is saved. As a navigation
            // destination it pops the back stack instead.
            if (dialog != null) dismissAllowingStateLoss()
            else Navigation.findNavController(_binding.root).popBackStack()
        }
        with(_binding.list) {
            layoutManager = LinearLayoutManager(context)
            // The adapter learns whether it lives in a dialog and also receives this fragment.
            adapter = SettingsSectionItemRecyclerViewAdapter(SettingsModel(), context, dialog != null, requireActivity(), this@SettingsSectionItemFragment)
        }
        return _binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sizing and the transparent window background apply only in dialog mode, and the
        // navigation case keeps the host's layout.
        if (dialog != null) {
            setDialogSize(this)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onResume() {
        super.onResume()
        // Hides the bars of the dialog's own window in dialog mode, otherwise those of the
        // activity window. This is re-applied on every resume.
        FragmentUtils.hideSystemUI(dialog?.window ?: requireActivity().window)
    }

    /** A closed detail dialog: its close button closes this one too, its toolbar only returns here. */
    override fun handleDialogClose(dialog: DialogInterface?, closeParentToo: Boolean) {
        // With closeParentToo this fragment closes too. Otherwise it stays and hides the system
        // bars of its dialog window again, if it has one.
        if (closeParentToo) dismissAllowingStateLoss()
        else this.dialog?.window?.let { FragmentUtils.hideSystemUI(it) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Forwards the dismissal through the one-argument form of handleDialogClose.
        dialogCloseListener?.handleDialogClose(dialog)
    }
}
