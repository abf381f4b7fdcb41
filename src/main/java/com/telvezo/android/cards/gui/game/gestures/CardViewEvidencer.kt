package com.telvezo.android.cards.gui.game.gestures

/** Marks and unmarks card views, e.g. the melds a failed rules check flags as wrong. */
object CardViewEvidencer {

    fun unevidenceWrongMelds() {
        TODO("table")
    }
}
