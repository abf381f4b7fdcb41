/*
 * Inflates the gestures help screen and adapts to how it is hosted. Shown as a dialog, the
 * toolbar's back button dismisses it, its window is sized and made transparent, and closing it
 * reports to dialogCloseListener. Otherwise the back button pops the navigation back stack. On
 * every resume the system UI is hidden on whichever window hosts the screen.
 */
package com.telvezo.android.cards.gui.helpGestures

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import com.telvezo.android.cards.R
import com.telvezo.android.cards.databinding.FragmentHelpGesturesItemListBinding
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.setDialogSize

/** Help about the touch gestures of the game table. Shown as a dialog (DialogManager) or as a navigation destination. */
class HelpGesturesItemFragment : DialogFragment() {
    var dialogCloseListener: MyDialogCloseListener? = null
    /**
     * Assigned in onCreateView, so touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _binding: FragmentHelpGesturesItemListBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHelpGesturesItemListBinding.inflate(inflater, container, false)
        _binding.toolbar.title = localized(R.string.help_gestures_title)
        _binding.toolbar.setNavigationOnClickListener {
            // dismissAllowingStateLoss does not throw if the host's state has already been saved.
            if (dialog != null) dismissAllowingStateLoss()
            else Navigation.findNavController(_binding.root).popBackStack()
        }
        return _binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (dialog != null) {
            setDialogSize(this)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onResume() {
        super.onResume()
        // Uses the dialog's window when shown as a dialog and the activity's window otherwise.
        FragmentUtils.hideSystemUI(dialog?.window ?: requireActivity().window)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialogCloseListener?.handleDialogClose(dialog)
    }
}
