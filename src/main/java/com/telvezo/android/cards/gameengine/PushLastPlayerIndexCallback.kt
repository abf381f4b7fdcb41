/*
 * Receives a player index and hands it, together with the game captured at construction, to
 * GameManager.assignLocalSideLastProcessedRemoteCommandIndex.
 */
package com.telvezo.android.cards.gameengine

import com.telvezo.android.cards.gameengine.gamemodel.CGame

internal class PushLastPlayerIndexCallback(private val game: CGame): (Int) -> Unit {
    override fun invoke(playerIndex: Int) {
        GameManager.assignLocalSideLastProcessedRemoteCommandIndex(game, playerIndex)
    }
}
