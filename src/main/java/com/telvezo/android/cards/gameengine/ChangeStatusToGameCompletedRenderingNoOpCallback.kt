/*
 * A callback with no arguments and an empty body, for use wherever a completion is required but
 * nothing should happen.
 */
package com.telvezo.android.cards.gameengine

internal object ChangeStatusToGameCompletedRenderingNoOpCallback: () -> Unit {
    override fun invoke() { }
}
