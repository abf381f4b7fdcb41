/*
 * Runs blocks one at a time, in the order they were added, on a single daemon thread named after
 * the queue. Each block that finishes starts the next. Setting suspended stops new starts without
 * stopping a running block, and clearing it resumes. cancelAllOperations drops only the waiting
 * blocks.
 */
package com.telvezo.android.cards.utils.operationqueue

import java.util.concurrent.Executors

/** Runs added blocks one at a time, in order, on a background thread; while suspended, they wait. */
class OperationQueue(val name: String) {
    private val pending = ArrayDeque<() -> Unit>()
    private val executor = Executors.newSingleThreadExecutor { runnable -> Thread(runnable, name).apply { isDaemon = true } }
    private var running = false

    var suspended: Boolean = false
        set(value) {
            synchronized(this) { field = value }
            if (!value) runNext()
        }

    fun add(block: () -> Unit) {
        synchronized(this) { pending.addLast(block) }
        runNext()
    }

    fun cancelAllOperations() {
        synchronized(this) { pending.clear() }
    }

    private fun runNext() {
        val block = synchronized(this) {
            // The running flag keeps at most one block handed to the executor at a time.
            if (running || suspended || pending.isEmpty()) return
            running = true
            pending.removeFirst()
        }
        executor.execute {
            try {
                block()
            } finally {
                // Cleared in finally, so a block that throws does not stall the queue.
                synchronized(this) { running = false }
                runNext()
            }
        }
    }
}
