/*
 * Checks that SerialExecutor runs tasks one at a time in submission order, and holds tasks back
 * while paused until resume.
 */
package com.telvezo.android.cards.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Collections

class SerialExecutorTest {

    /**
     * Polls up to 100 times, 20 ms apart, so it waits about two seconds at most and returns
     * without failing if work is still running.
     */
    private fun SerialExecutor.awaitIdle() = repeat(100) { if (thereAreOperationsInProgress) Thread.sleep(20) }

    @Test
    fun tasksRunOneAfterAnotherAndNoneStartsWhilePaused() {
        val executor = SerialExecutor()
        val ran = Collections.synchronizedList(mutableListOf<Int>())
        // The sleep means that an executor running tasks in parallel would record 2 before 1.
        executor.execute { Thread.sleep(50); ran += 1 }
        executor.execute { ran += 2 }
        executor.awaitIdle()
        assertEquals(listOf(1, 2), ran)

        executor.pause()
        executor.execute { ran += 3 }
        Thread.sleep(200)
        assertEquals(listOf(1, 2), ran)
        executor.resume()
        executor.awaitIdle()
        assertEquals(listOf(1, 2, 3), ran)
    }
}
