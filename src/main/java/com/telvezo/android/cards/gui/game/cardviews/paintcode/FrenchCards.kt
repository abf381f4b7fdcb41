package com.telvezo.android.cards.gui.game.cardviews.paintcode

/** Painter of French-suited card faces and backs used by CardView. */
object FrenchCards {

    /** Clears the per-renderer drawing caches and state. */
    fun resetAtNewRendererCreation() {
        TODO("table")
    }
}
