package com.telvezo.android.cards.utils

import android.view.View

/**
 * Sets an [OnOneOffClickListener] on this view
 * @param resetImmediatelyAfterBlockExecution determines if the click capacity has to be restored immediately after the execution block has run
 * @param onOneOffPreExecution code executed when the listener is triggered, before executing the execute block specified
 * @param execute code executed when the click is managed
 */
fun View.setOnOneOffClickListener(resetImmediatelyAfterBlockExecution: Boolean = false, onOneOffPreExecution: () -> Unit = {}, execute: () -> Unit) =
    setOnClickListener(OnOneOffClickListener(resetImmediatelyAfterBlockExecution, onOneOffPreExecution, execute))
