/*
 * Runs submitted tasks one after another in submission order, each on a new thread; execute queues
 * a wrapper that starts the next task when its command ends, and pause and resume stop or restart
 * that chain.
 */
package com.telvezo.android.cards.utils

import java.util.ArrayDeque
import java.util.Queue
import java.util.concurrent.Executor

class SerialExecutor : Executor {
    private val tasks: Queue<Runnable> = ArrayDeque()
    private var active: Runnable? = null
    private var paused = false
    val thereAreOperationsInProgress: Boolean
    get() {
        if (null != active) { return true }
        return (if (tasks.size > 0) true else false)
    }
    fun waitUntilAllOperationsAreFinished() {
        // Blocks the caller, checking every 500 ms, until nothing is queued or running.
        while (thereAreOperationsInProgress) {
            olog("sleeping", this)
            Thread.sleep(500)
        }
    }
    @Synchronized
    fun pause() {
        paused = true
    }
    @Synchronized
    fun resume() {
        paused = false
        if (active == null) scheduleNext()
    }
    @Synchronized
    override fun execute(command: Runnable?) {
        tasks.add(Runnable {
            try {
                command?.run()
            } finally {
                // Runs in finally, so a throwing command still hands over to the next task.
                scheduleNext()
            }
        })
        if (active == null) {
            scheduleNext()
        }
    }

    @Synchronized
    private fun scheduleNext() {
        // While paused nothing starts; resume starts the next task.
        active = if (paused) null else tasks.poll()
        active?.let { Thread(it).start() }
    }
}
