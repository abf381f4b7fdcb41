package com.telvezo.android.cards.gui.game.renderers.meldsrenderers

object MeldsLayoutMetrics {

    /** True when melds are laid out vertically. */
    fun verticalMeldOrientation(): Boolean {
        TODO("table")
    }
}
