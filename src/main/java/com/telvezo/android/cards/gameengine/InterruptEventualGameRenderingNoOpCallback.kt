/*
 * Another empty callback with no arguments; invoking it has no observable effect.
 */
package com.telvezo.android.cards.gameengine

internal object InterruptEventualGameRenderingNoOpCallback: () -> Unit {
    override fun invoke() { }
}
