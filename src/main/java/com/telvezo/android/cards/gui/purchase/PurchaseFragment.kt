package com.telvezo.android.cards.gui.purchase

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.telvezo.android.cards.R
import com.telvezo.android.cards.startupmanager.modules.ModPurchaser
import com.telvezo.android.cards.utils.localized

/**
 * Purchase or restore "turn off all ads"; navigation target of the main menu's purchase button. It
 * starts the purchase flow at once and goes back when the flow ends.
 */
class PurchaseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            text = localized(R.string.screens_wait_please)
            gravity = Gravity.CENTER
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.post {
            ModPurchaser.purchaseToTurnOffAllAdsIfPossibleAndNecessary(requireActivity(), requireContext()) {
                view.post { if (isAdded) findNavController().popBackStack(R.id.purchaseFragment, true) }
            }
        }
    }
}
