package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.GameManager

import java.util.TimerTask

/**
 * Runs on the java.util.Timer background thread, not the main thread.
 */
class GameFragmentUndoTimerTask(private val owner: GameFragment) : TimerTask() {

    override fun run() {
        owner.commonUndo()
        owner.apply {
            GameManager.undoToPreviousMove()
            // Resets the press count and drops the timer so the next undo press starts a fresh
            // sequence.
            undoBtnPressedCount = 0
            undoBtnPressedTimer = null
        }
    }

}
