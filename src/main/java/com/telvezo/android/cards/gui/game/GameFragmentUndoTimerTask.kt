package com.telvezo.android.cards.gui.game

import android.os.Handler
import android.os.Looper
import com.telvezo.android.cards.gameengine.GameManager

import java.util.TimerTask

/**
 * Runs on the java.util.Timer background thread; the undo itself is posted to the main thread. A
 * second tap that reaches the main thread first has made it a double tap, so nothing is undone here.
 */
class GameFragmentUndoTimerTask(private val owner: GameFragment) : TimerTask() {

    override fun run() {
        Handler(Looper.getMainLooper()).post {
            if (owner.undoBtnPressedCount != 1) return@post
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

}
