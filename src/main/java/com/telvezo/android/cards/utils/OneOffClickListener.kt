package com.telvezo.android.cards.utils

import android.view.View

/**
 * A click listener that fires once: the first click on any one-off listener blocks all of them
 * until [reset] is called (at once when resetImmediatelyAfterBlockExecution is true), or until a
 * new one is made: a screen whose buttons are set up again (the menu shown anew) starts enabled.
 */
class OnOneOffClickListener(
    private val resetImmediatelyAfterBlockExecution: Boolean,
    private val preExecutionBlock: () -> Unit,
    private val executionBlock: () -> Unit
) : View.OnClickListener {

    init {
        reset()
    }

    override fun onClick(v: View?) {
        if (!acquire()) return
        preExecutionBlock()
        executionBlock()
        if (resetImmediatelyAfterBlockExecution) reset()
    }

    companion object {
        private var enabled = true

        @Synchronized
        private fun acquire(): Boolean {
            if (!enabled) return false
            enabled = false
            return true
        }

        @Synchronized
        fun reset() {
            enabled = true
        }
    }
}
