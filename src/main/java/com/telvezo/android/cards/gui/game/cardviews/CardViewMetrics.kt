package com.telvezo.android.cards.gui.game.cardviews

import android.content.res.Resources

/** Card sizes in px for each kind of container on the table. */
object CardViewMetrics {

    /** Normal card: melds, opponents' hands, dealing. */
    val cardWidth: Int
        get() = (40 * density).toInt()
    val cardHeight: Int
        get() = (56 * density).toInt()

    /** The bigger cards of the south player's hand. */
    val cardWidthInSouthHand: Int
        get() = (56 * density).toInt()
    val cardHeightInSouthHand: Int
        get() = (78 * density).toInt()

    /** Cards in the stock, the discard pile and the small stocks. */
    val smallStockAndStockAndDiscardPiledCardWidth: Int
        get() = (36 * density).toInt()
    val smallStockAndStockAndDiscardPiledCardHeight: Int
        get() = (50 * density).toInt()

    val density: Float
        get() = Resources.getSystem().displayMetrics.density
}
