/*
 * Has an empty body, so invoking it does no work and returns at once.
 */
package com.telvezo.android.cards.gameengine

internal object InterruptEventualGameNoOpCallback: () -> Unit {
    override fun invoke() { }
}
