/*
 * Shows the rules-and-support list either as a full-screen dialog or as a navigation destination,
 * and picks its behaviour by whether the fragment has a Dialog. The model is loaded in onCreate.
 * onCreateView then hands it to the list adapter, along with the mode and this fragment as the
 * close listener. Child dialogs opened from the list report back through handleDialogClose, which
 * hides the system bars again. This fragment's own dismissal is passed on to dialogCloseListener.
 */
package com.telvezo.android.cards.gui.rulesAndSupport

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import com.telvezo.android.cards.databinding.FragmentRulesAndSupportItemListBinding
import com.telvezo.android.cards.gui.MyDialogCloseListener
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.gui.rulesAndSupport.jsonModel.RulesAndSupportModelLoader
import com.telvezo.android.cards.gui.rulesAndSupport.jsonModel.RulesAndSupportPlaceholderItem
import com.telvezo.android.cards.utils.setDialogSize

class RulesAndSupportItemFragment : DialogFragment(), MyDialogCloseListener {

    /**
     * Assigned in onCreateView, so reading it any earlier throws.
     */
    private lateinit var _binding: FragmentRulesAndSupportItemListBinding

    /**
     * Loaded in onCreate, which runs before onCreateView, so it is ready when the adapter is
     * built.
     */
    private lateinit var model: List<RulesAndSupportPlaceholderItem>
    /**
     * Set by whoever shows this fragment, and told in onDismiss so it can react when this dialog
     * closes.
     */
    var dialogCloseListener: MyDialogCloseListener? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialogCloseListener?.handleDialogClose(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = RulesAndSupportModelLoader.model(resources)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside taps are both ignored, so the toolbar navigation button is the
        // only way out of the dialog.
        return super.onCreateDialog(savedInstanceState).apply {
            this@RulesAndSupportItemFragment.isCancelable = false
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRulesAndSupportItemListBinding.inflate(inflater, container, false)

        _binding.toolbar.setNavigationOnClickListener {
            // In dialog mode the dialog is dismissed without throwing even if state was already
            // saved; embedded, the navigation back stack is popped instead.
            if (dialog != null) {
                dismissAllowingStateLoss()
            } else {
                Navigation.findNavController(_binding.root).popBackStack()
            }
        }
        with(_binding.list) {
            layoutManager = LinearLayoutManager(context)
            // The adapter gets dialog != null as its mode flag, so its entries open further
            // dialogs in dialog mode and navigate otherwise.
            adapter = RulesAndSupportItemRecyclerViewAdapter(
                model,
                context,
                requireActivity(),
                dialog != null,
                this@RulesAndSupportItemFragment
            )
        }
        return _binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (dialog != null) {
            // Only in dialog mode: the window is sized and its background cleared, so only the
            // layout's own background shows.
            setDialogSize(this)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onResume() {
        super.onResume()

        // The system bars are hidden again on every resume, on the dialog's window or the
        // activity's window depending on mode.
        if (dialog != null) {
            val window: Window = dialog!!.window!!
            FragmentUtils.hideSystemUI(window)
        } else {
            val window: Window = requireActivity().window
            FragmentUtils.hideSystemUI(window)
        }
    }

    // Re-hides the system bars of this fragment's own dialog when a child dialog closes.
    override fun handleDialogClose(dialog: DialogInterface?, closeParentToo: Boolean) {
        // The null check skips embedded mode, where there is no dialog window; closeParentToo is
        // not used here.
        if (this.dialog?.window != null) {
            val window: Window = this.dialog!!.window!!
            FragmentUtils.hideSystemUI(window)
        }
    }
}
