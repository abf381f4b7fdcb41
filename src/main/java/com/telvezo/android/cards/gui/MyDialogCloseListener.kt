package com.telvezo.android.cards.gui

import android.content.DialogInterface

/** Told by a child dialog after it closes; closeParentToo asks the listener to close as well. */
interface MyDialogCloseListener {
    fun handleDialogClose(dialog: DialogInterface?, closeParentToo: Boolean = false)
}
