/*
 * A TimerTask whose run method passes the stored mover and completion function to
 * GameManager.execute.
 */
package com.telvezo.android.cards.gameengine

import java.util.TimerTask

internal class ExecuteScheduledTask(private val mover: String, private val humanPlayerOnThisDeviceGestureCompletion: () -> Unit) : TimerTask()
{
    override fun run()
    {
            // The next move and the remaining moves are read from GameManager when the timer
            // fires, not when this task is created.
            GameManager.execute(mover, GameManager.nextMoveToBeExecutedAtRenderingCompletion, GameManager.remainingMovesStillToBeProcessedAtRenderingCompletion, humanPlayerOnThisDeviceGestureCompletion)
    }
}
