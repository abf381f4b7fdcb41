/*
 * A no-argument lambda with an empty body; calling it does nothing.
 */
package com.telvezo.android.cards.gui.game.renderers

val RestoreInitialScaleNoOp : () -> Unit = {}
