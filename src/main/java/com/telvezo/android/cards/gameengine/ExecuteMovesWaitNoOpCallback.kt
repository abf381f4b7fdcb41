/*
 * The body is empty, so invoking this callback has no effect.
 */
package com.telvezo.android.cards.gameengine

internal object ExecuteMovesWaitNoOpCallback: () -> Unit
{
    override fun invoke() { }
}
