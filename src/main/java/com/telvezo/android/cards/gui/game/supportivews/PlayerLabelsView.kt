package com.telvezo.android.cards.gui.game.supportivews

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** Names and labels of the players around the table. */
class PlayerLabelsView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** Redraws the players' names and info from the current game. */
    fun refreshPlayerLabels() {
        TODO("table")
    }
}
