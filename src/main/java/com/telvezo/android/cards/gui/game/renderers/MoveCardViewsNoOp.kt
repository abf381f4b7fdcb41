/*
 * A no-argument lambda with an empty body; invoking it has no effect.
 */
package com.telvezo.android.cards.gui.game.renderers

val MoveCardViewsNoOp : () -> Unit = {}
