package com.telvezo.android.cards.gui.game.cardviews

import android.content.res.Resources

/** Card sizes in px for each kind of container on the table. */
object CardViewMetrics {

    /** Normal card: melds, opponents' hands, dealing. */
    val cardWidth: Int
        get() = TODO("table")
    val cardHeight: Int
        get() = TODO("table")

    /** The bigger cards of the south player's hand. */
    val cardWidthInSouthHand: Int
        get() = TODO("table")
    val cardHeightInSouthHand: Int
        get() = TODO("table")

    /** Cards in the stock, the discard pile and the small stocks. */
    val smallStockAndStockAndDiscardPiledCardWidth: Int
        get() = TODO("table")
    val smallStockAndStockAndDiscardPiledCardHeight: Int
        get() = TODO("table")

    val density: Float
        get() = Resources.getSystem().displayMetrics.density
}
