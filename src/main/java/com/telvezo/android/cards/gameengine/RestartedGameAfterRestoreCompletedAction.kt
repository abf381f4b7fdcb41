package com.telvezo.android.cards.gameengine

import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus

/**
 * Runs once a restored game restarts, resuming play by passing the turn; one restored between
 * matches waits for Next game.
 */
internal object RestartedGameAfterRestoreCompletedAction : () -> Unit {

    override operator fun invoke() {

        if (GameManager.game.infos.substatus != CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart) GameManager.passTurnToNextPlayer()
    }
}
