/*
 * Reads the current game's online-in-progress flag, and the null-safe calls let a missing game
 * pass.
 */
package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.gameengine.GameManager

internal object NotificationsObserverOnReceiveAction : () -> Unit {
    override fun invoke() {
        GameManager.eventualGame?.infos?.onlineGameIsInProgress
    }
}
