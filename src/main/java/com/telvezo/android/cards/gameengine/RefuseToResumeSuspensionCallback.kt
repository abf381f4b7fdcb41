/*
 * Has an empty body, so invoking it has no effect.
 */
package com.telvezo.android.cards.gameengine

internal object RefuseToResumeSuspensionCallback: () -> Unit {
    override fun invoke() { }
}
