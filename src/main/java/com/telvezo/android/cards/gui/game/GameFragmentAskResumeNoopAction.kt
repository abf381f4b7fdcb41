/*
 * Singleton callback of type () -> Unit; invoking it has no effect.
 */
package com.telvezo.android.cards.gui.game

object GameFragmentAskResumeNoopAction : () -> Unit {

    override fun invoke() {
    }

}
