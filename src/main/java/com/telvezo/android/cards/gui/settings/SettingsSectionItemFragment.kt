package com.telvezo.android.cards.gui.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.telvezo.android.cards.gui.MyDialogCloseListener

/** The settings screen: one row per settings section, then sign-out and reset. Shown as a dialog (DialogManager) or as a navigation destination. */
class SettingsSectionItemFragment : DialogFragment() {
    private var dialogCloseListener: MyDialogCloseListener? = null

    fun setDialogCloseListener(listener: MyDialogCloseListener) {
        dialogCloseListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TODO("screens")

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialogCloseListener?.handleDialogClose(dialog)
    }
}
