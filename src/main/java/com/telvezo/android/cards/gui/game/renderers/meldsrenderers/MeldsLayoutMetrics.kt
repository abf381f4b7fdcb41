package com.telvezo.android.cards.gui.game.renderers.meldsrenderers

object MeldsLayoutMetrics {

    /** True when melds are laid out vertically: MeldsRenderer makes each meld a column of cards. */
    fun verticalMeldOrientation(): Boolean {
        return true
    }
}
