package com.telvezo.android.cards.gui.game.gestures

/** Turns the human player's taps and drags on card views into moves for GameManager. */
object CardViewTouchesProcessor {

    fun isThereAGestureInProgress(): Boolean {
        TODO("table")
    }

    /** Aborts the gesture in progress, if any, and puts its cards back. */
    fun cancelEventualGestureInProgress() {
        TODO("table")
    }
}
