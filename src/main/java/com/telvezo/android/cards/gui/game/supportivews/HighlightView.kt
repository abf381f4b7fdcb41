package com.telvezo.android.cards.gui.game.supportivews

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The glow behind the current player's seat; GameFragment drives its alpha and tag. */
class HighlightView(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
