/*
 * Holds every view of the game screen: the field, a highlight and a shadow view for each of the
 * four sides, the areas for melds, hands and stock, the counters, the button bar, the suspension
 * and timeout indicators, onboarding, the timeline controls and the banner area. inflate builds
 * the tree from the layout and passes its root to bind, which looks each view up by ID. The two
 * included layouts become nested LeaderboardUpdatedBinding and ErrorMessageBinding objects, so
 * their inner views are reached through them. Because the constructor is private, bind and inflate
 * are the only ways to build one.
 */
package com.telvezo.android.cards.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.telvezo.android.cards.R
import com.telvezo.android.cards.gui.game.supportivews.HighlightView
import com.telvezo.android.cards.gui.game.supportivews.PlayerLabelsView
import com.telvezo.android.cards.gui.game.supportivews.ShadowView

/** View binding of res/layout/fragment_game.xml, in the shape the Android Gradle plugin generates. */
class FragmentGameBinding private constructor(
    val root: LinearLayout,
    val gameField: View,
    val southHighlightView: HighlightView,
    val eastHighlightView: HighlightView,
    val northHighlightView: HighlightView,
    val westHighlightView: HighlightView,
    val verticalTeamSeparator: View,
    val gameScrollView: ScrollView,
    val meldsView: RelativeLayout,
    val opponentsHandsView: RelativeLayout,
    val smallStocksView: RelativeLayout,
    val southPlayerHandView: RelativeLayout,
    val northShadowView: ShadowView,
    val eastShadowView: ShadowView,
    val westShadowView: ShadowView,
    val southShadowView: ShadowView,
    val playerLabelsView: PlayerLabelsView,
    val stockAndDiscardPileView: RelativeLayout,
    val stock: RelativeLayout,
    val discardPile: RelativeLayout,
    val stockAccessoryView: ImageView,
    val discardPileAccessoryView: ImageView,
    val stockAndDiscardPileCounters: ConstraintLayout,
    val stockViewCardsCounterLabel: TextView,
    val discardPileScrollerCardsCounterLabel: TextView,
    val dragCardsView: RelativeLayout,
    val buttonsView: ConstraintLayout,
    val menuBtn: ImageButton,
    val helpBtn: ImageButton,
    val togglePlayerLabels: Button,
    val doneBtn: ImageButton,
    val undoBtn: ImageButton,
    val sortBtn: ToggleButton,
    val toggleDynamicVerticalMeldsLayoutBtn: Button,
    val resumingFromSuspensionView: FrameLayout,
    val resumingFromSuspensionProgressView: LinearLayout,
    val resumingFromSuspensionMessageLabel: TextView,
    val timeoutProgressView: ProgressBar,
    val simpleOnBoardingView: ConstraintLayout,
    val simpleOnBoardingCloseBtn: ImageButton,
    val timelineHistoryControls: LinearLayout,
    val decreaseTimelineCounterBtn: Button,
    val increaseTimelineCounterBtn: Button,
    val saveRestorable: Button,
    val try2PlayBtn: Button,
    val bannerAdsLayout: FrameLayout,
    val leaderboardUpdated: LeaderboardUpdatedBinding,
    val errorMessage: ErrorMessageBinding,
    val gameLayout: ConstraintLayout
) {
    // JvmStatic makes inflate and bind callable from Java as FragmentGameBinding.inflate and
    // FragmentGameBinding.bind, without going through Companion.
    companion object {
        /**
         * Thanks to the default arguments, Kotlin callers can write inflate(inflater) to get an
         * unattached view with no parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FragmentGameBinding {
            // The parent is passed only so that the root's layout parameters are created for it.
            // Attaching stays false, so the call returns the inflated LinearLayout that bind
            // expects.
            val view = inflater.inflate(R.layout.fragment_game, parent, false)
            // Attaching by hand keeps the return value the root. With a null parent the safe call
            // skips the add, so attachToParent true with no parent leaves the view detached.
            if (attachToParent) parent?.addView(view)
            // Returns the binding whose root is the view just inflated, attached or not.
            return bind(view)
        }

        /**
         * The root is cast to LinearLayout, so a layout whose top element has another type throws
         * ClassCastException. The arguments are positional and must follow the constructor's order
         * exactly; adding a view means adding it at the same place in both lists. The included
         * error message root goes through ErrorMessageBinding.bind, which casts it to
         * ConstraintLayout.
         */
        @JvmStatic
        fun bind(view: View) = FragmentGameBinding(
            view as LinearLayout,
            view.child(R.id.gameField),
            view.child(R.id.southHighlightView),
            view.child(R.id.eastHighlightView),
            view.child(R.id.northHighlightView),
            view.child(R.id.westHighlightView),
            view.child(R.id.verticalTeamSeparator),
            view.child(R.id.gameScrollView),
            view.child(R.id.meldsView),
            view.child(R.id.opponentsHandsView),
            view.child(R.id.smallStocksView),
            view.child(R.id.southPlayerHandView),
            view.child(R.id.northShadowView),
            view.child(R.id.eastShadowView),
            view.child(R.id.westShadowView),
            view.child(R.id.southShadowView),
            view.child(R.id.playerLabelsView),
            view.child(R.id.stockAndDiscardPileView),
            view.child(R.id.stock),
            view.child(R.id.discardPile),
            view.child(R.id.stockAccessoryView),
            view.child(R.id.discardPileAccessoryView),
            view.child(R.id.stockAndDiscardPileCounters),
            view.child(R.id.stockViewCardsCounterLabel),
            view.child(R.id.discardPileScrollerCardsCounterLabel),
            view.child(R.id.dragCardsView),
            view.child(R.id.buttonsView),
            view.child(R.id.menuBtn),
            view.child(R.id.helpBtn),
            view.child(R.id.togglePlayerLabels),
            view.child(R.id.doneBtn),
            view.child(R.id.undoBtn),
            view.child(R.id.sortBtn),
            view.child(R.id.toggleDynamicVerticalMeldsLayoutBtn),
            view.child(R.id.resumingFromSuspensionView),
            view.child(R.id.resumingFromSuspensionProgressView),
            view.child(R.id.resumingFromSuspensionMessageLabel),
            view.child(R.id.timeoutProgressView),
            view.child(R.id.simpleOnBoardingView),
            view.child(R.id.simpleOnBoardingCloseBtn),
            view.child(R.id.timelineHistoryControls),
            view.child(R.id.decreaseTimelineCounterBtn),
            view.child(R.id.increaseTimelineCounterBtn),
            view.child(R.id.saveRestorable),
            view.child(R.id.try2PlayBtn),
            view.child(R.id.bannerAdsLayout),
            LeaderboardUpdatedBinding.bind(view.child(R.id.leaderboardUpdated)),
            ErrorMessageBinding.bind(view.child(R.id.errorMessage)),
            view.child(R.id.gameLayout)
        )
    }
}
