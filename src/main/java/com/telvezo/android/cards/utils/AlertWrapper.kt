/*
 * Shows modal Material dialogs on the main menu fragment's context and remembers the last one
 * created along with its title. Callers use isShowingAlert to check whether it is still on screen,
 * and closeEventualShownAlert dismisses it, forgets it and then runs a completion callback.
 * showAlert returns early while a dialog with the same title is already showing, so repeated
 * requests do not stack copies.
 */
package com.telvezo.android.cards.utils

import android.view.Window
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.telvezo.android.cards.R
import com.telvezo.android.cards.gui.fragmentutils.FragmentUtils
import com.telvezo.android.cards.gui.menu.MainMenuFragment

object AlertWrapper {

    private var shownAlert: AlertDialog? = null // Assurarsi che non venga invocato `show()`in pezzo diverso del software

    /**
     * Title of the dialog held in shownAlert; resetShownAlert clears only the dialog, so this
     * value stays set.
     */
    private var shownAlertTitle: String? = null

    fun isShowingAlert(titled: String? = null): Boolean {
        // A title is compared only when one is passed and both fields are set; for example, titled
        // "X" with no stored title falls back to whether any dialog is showing.
        if (titled != null && shownAlert != null && shownAlertTitle != null) {
            return shownAlert?.isShowing == true && shownAlertTitle == titled
        } else {
            return shownAlert?.isShowing == true
        }
    }

    private fun resetShownAlert() {
       shownAlert = null
    }

    fun closeEventualShownAlert(
        completion: () -> Unit = {}
    ) {
        if (shownAlert != null) {
            // An IllegalArgumentException from dismiss is swallowed, so the reference is still
            // cleared and the completion still runs.
            try { shownAlert?.dismiss() } catch (_: IllegalArgumentException) {}
            resetShownAlert()
            completion()
        } else {
            completion()
        }
    }

    // API con callback per ogni bottone

    fun showAlert(
        title: String,
        message: String? = null,
        destructiveButtonTitle: String? = null,
        destructiveButtonHandler: (() -> Unit)? = null,
        firstDefaultButtonTitle: String? = null,
        firstDefaultButtonHandler: (() -> Unit)? = null,
        secondDefaultButtonTitle: String? = null,
        secondDefaultButtonHandler: (() -> Unit)? = null,
        cancelButtonTitle: String? = null,
        cancelButtonHandler: (() -> Unit)? = null
    ) {
        if (shownAlert?.isShowing == true && shownAlertTitle == title) return
        // Without a main menu fragment context nothing is built, and the stored dialog and title
        // stay unchanged.
        if (MainMenuFragment.eventualMainMenuFragment?.context != null) {
            val builder = MaterialAlertDialogBuilder(MainMenuFragment.eventualMainMenuFragment!!.requireContext(), R.style.alert_dialog_theme)
            builder.setTitle(title)
            builder.setMessage(message)

            // Mapping:
            // - buttonPositive: primo bottone di default
            // - buttonNegative: secondo bottone o bottone distruttivo (rosso)
            // - buttonNeutral: cancellazione

            if (destructiveButtonTitle != null) {
                builder.setNegativeButton(destructiveButtonTitle) { _, _ -> destructiveButtonHandler?.invoke() }
            }
            if (firstDefaultButtonTitle != null) {
                builder.setPositiveButton(firstDefaultButtonTitle) { _, _ -> firstDefaultButtonHandler?.invoke() }
            }
            if (secondDefaultButtonTitle != null) {
                builder.setNegativeButton(secondDefaultButtonTitle) { _, _ -> secondDefaultButtonHandler?.invoke() }
            }
            if (cancelButtonTitle != null) {
                builder.setNeutralButton(cancelButtonTitle) { _, _ -> cancelButtonHandler?.invoke() }
            }

            shownAlert = builder.create()
            shownAlertTitle = title
            // Because the dialog is not cancelable, back presses and outside taps do not close it;
            // it closes only through one of its buttons or closeEventualShownAlert.
            shownAlert?.setCancelable(false)
            val window: Window = shownAlert!!.window!!
            FragmentUtils.hideSystemUI(window)
            shownAlert?.show()
        }
    }
}
