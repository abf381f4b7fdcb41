package com.telvezo.android.cards.gui

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.telvezo.android.cards.gui.endgameandscores.EndGameAndScores
import java.lang.ref.WeakReference

/**
 * Holds weak references so that tracking a dialog never keeps it alive;
 * closeAllEventualShownDialog dismisses whatever is still reachable.
 */
object DialogManager {
    private val weakDialogFragmentReferences:MutableList<WeakReference<DialogFragment>> = mutableListOf()

    fun show(activity:FragmentActivity, dialogFragment:DialogFragment, dialogName:String, allowingStateLoss:Boolean = false) {
        /* Vengono eliminate dalla lista eventuali istanze di DialogFragment ormai nulle oppure commutate da "visibili" a "non più visibili" */
        weakDialogFragmentReferences.filter { reference ->
            reference.get() == null || reference.get()?.dialog?.isShowing == false
        }.forEach { reference ->
            reference.clear()
            // The filter produced a separate list, so removing from the original here does not
            // disturb the iteration. A dialog still being committed has no dialog yet and is kept.
            this@DialogManager.weakDialogFragmentReferences.remove(reference)
        }
        if (allowingStateLoss) {
            val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
            fragmentTransaction.add(dialogFragment, dialogName)
            try {
                // The commit runs at once, so a failure surfaces here and not later.
                fragmentTransaction.commitNowAllowingStateLoss()
            } catch (exception: IllegalStateException) {
                // The end dialog's opening guard is released, so that it can open later.
                if (dialogFragment is EndGameAndScores) EndGameAndScores.openingCompleted()
                return  /* Nel caso si verifichi un'eccezione, non viene aggiunto il dialog alla lista */
            }
            weakDialogFragmentReferences.add(WeakReference(dialogFragment))
        }
        else {
            dialogFragment.show(activity.supportFragmentManager, dialogName)
            weakDialogFragmentReferences.add(WeakReference(dialogFragment))
        }
    }

    fun closeAllEventualShownDialog(completion:() -> Unit = { /* no operation */ }) {
        try {
            // Dismisses the most recently shown dialogs first.
            weakDialogFragmentReferences.reversed().forEach { reference ->
                if (reference.get() != null) {
                    if (reference.get()!!.isVisible) {
                        reference.get()!!.dismissAllowingStateLoss()
                    }
                }
            }
            // Clears every entry, including ones already gone or not visible.
            weakDialogFragmentReferences.clear()
        }
        finally {
            // Runs even when a dismiss throws; the exception still propagates after it.
            completion()
        }
    }

}
