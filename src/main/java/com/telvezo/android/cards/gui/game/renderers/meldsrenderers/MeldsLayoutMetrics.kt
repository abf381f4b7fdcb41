package com.telvezo.android.cards.gui.game.renderers.meldsrenderers

object MeldsLayoutMetrics {

    /** True when melds are laid out vertically; this table lays them out in rows. */
    fun verticalMeldOrientation(): Boolean {
        return false
    }
}
