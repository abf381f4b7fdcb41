package com.telvezo.android.cards.gui.helpGestures

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.telvezo.android.cards.gui.MyDialogCloseListener

/** Help about the touch gestures of the game table. Shown as a dialog (DialogManager) or as a navigation destination. */
class HelpGesturesItemFragment : DialogFragment() {
    var dialogCloseListener: MyDialogCloseListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TODO("screens")

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialogCloseListener?.handleDialogClose(dialog)
    }
}
