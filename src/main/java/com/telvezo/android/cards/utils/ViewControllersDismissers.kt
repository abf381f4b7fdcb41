/*
 * Closes any shown alert, then all shown dialogs, then pops the navigation back stack and only
 * then calls the completion; the nested callbacks fix that order.
 */
package com.telvezo.android.cards.utils

import androidx.navigation.fragment.findNavController
import com.telvezo.android.cards.R
import com.telvezo.android.cards.gui.DialogManager
import com.telvezo.android.cards.gui.menu.MainMenuFragment

object ViewControllersDismissers {
    fun dismissEventualPresentedViewControllers(completion: () -> Unit) {
        AlertWrapper.closeEventualShownAlert {
            DialogManager.closeAllEventualShownDialog {
                // Pops to the main menu destination, keeping it on the stack; throws if no main
                // menu fragment is stored.
                MainMenuFragment.eventualMainMenuFragment!!.findNavController().popBackStack(R.id.mainMenuFragment, false)
                completion.invoke()
            }
        }
    }
    fun dismissEventualViewControllersPresentedInFrontOfGameViewController(completion: () -> Unit) {
        AlertWrapper.closeEventualShownAlert {
            DialogManager.closeAllEventualShownDialog {
                // With no stored main menu fragment the pop toward the game destination is
                // skipped, but completion still runs.
                MainMenuFragment.eventualMainMenuFragment?.let {
                    it.findNavController()?.let {
                        it.popBackStack(R.id.gameFragment, false)
                    }
                }
                completion.invoke()
            }
        }
    }
}
