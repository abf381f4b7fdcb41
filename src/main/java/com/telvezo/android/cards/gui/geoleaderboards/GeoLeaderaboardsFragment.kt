package com.telvezo.android.cards.gui.geoleaderboards

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.telvezo.android.cards.gui.MyDialogCloseListener

/** The location-based leaderboards. Shown as a dialog (DialogManager) or as a navigation destination. */
class GeoLeaderaboardsFragment : DialogFragment() {
    private var dialogCloseListener: MyDialogCloseListener? = null

    fun setDialogCloseListener(listener: MyDialogCloseListener) {
        dialogCloseListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TODO("server")

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialogCloseListener?.handleDialogClose(dialog)
    }
}
