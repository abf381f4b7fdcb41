/*
 * Holds the root and three buttons of the double-your-score dialog layout; inflate creates the
 * view tree and bind looks the buttons up by ID.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.telvezo.android.cards.R

/** View binding of res/layout/fragment_double_your_score_till_midnight_dialog.xml, in the shape the Android Gradle plugin generates. */
class FragmentDoubleYourScoreTillMidnightDialogBinding private constructor(
    val root: LinearLayout,
    val showRewardedAdBtn: Button,
    val pruchaseRemoveAdsAndX2ForeverBtn: Button,
    val noThanksBtn: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentDoubleYourScoreTillMidnightDialogBinding {
            val view = inflater.inflate(R.layout.fragment_double_your_score_till_midnight_dialog, parent, false)
            // Added by hand after inflating. With attachToParent true but a null parent, the view
            // stays detached and no error is raised.
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The root must be a LinearLayout; any other root type makes the cast throw
         * ClassCastException.
         */
        @JvmStatic
        fun bind(view: View) = FragmentDoubleYourScoreTillMidnightDialogBinding(
            view as LinearLayout,
            view.child(R.id.showRewardedAdBtn),
            view.child(R.id.pruchaseRemoveAdsAndX2ForeverBtn),
            view.child(R.id.noThanksBtn)
        )
    }
}
