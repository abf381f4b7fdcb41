// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks): Task, its
// complete-listener and the Tasks factory, with only the members the app calls. A task here is
// complete when made; its listeners are called back on the main looper, as the real ones are.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

abstract class Task<TResult> {
    abstract val isComplete: Boolean

    abstract val isSuccessful: Boolean

    /** The result; throws, as the real one does, when the task failed. */
    abstract val result: TResult

    abstract val exception: Exception?

    abstract fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult>
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

object Tasks {
    fun <TResult> forResult(result: TResult): Task<TResult> = CompletedTask(result, null)

    fun <TResult> forException(exception: Exception): Task<TResult> = CompletedTask(null, exception)
}

private class CompletedTask<TResult>(private val value: TResult?, override val exception: Exception?) : Task<TResult>() {
    override val isComplete: Boolean
        get() = true

    override val isSuccessful: Boolean
        get() = exception == null

    @Suppress("UNCHECKED_CAST")
    override val result: TResult
        get() {
            exception?.let { throw IllegalStateException(it) }
            return value as TResult
        }

    override fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}
