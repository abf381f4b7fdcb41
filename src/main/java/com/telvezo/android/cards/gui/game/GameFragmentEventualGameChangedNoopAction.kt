/*
 * Singleton callback of type () -> Unit; invoking it has no effect.
 */
package com.telvezo.android.cards.gui.game

object GameFragmentEventualGameChangedNoopAction : () -> Unit {

    override fun invoke() {
    }

}
