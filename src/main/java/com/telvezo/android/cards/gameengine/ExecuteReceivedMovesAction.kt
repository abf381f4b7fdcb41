/*
 * Callback that hands a batch of remote moves converted from Firestore to the game manager: when
 * invoked it first suspends the remote command processor, then passes the moves and their player
 * index.
 */
package com.telvezo.android.cards.gameengine

import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.firestore.firestore2gamemodel.Firestore2GameModelConverter.ConvertFromFirestoreCommandsResult

//"Execute received player moves" action.
internal class ExecuteReceivedMovesAction(private val movesToBeProcessed: ConvertFromFirestoreCommandsResult) : () -> Unit {

    override operator fun invoke() {

        GameManager.remotePlayerCommandsProcessor.setSuspended(true)
        GameManager.executeMovesWhenPlayerIsCurrentOtherwiseWait(movesToBeProcessed.moves, movesToBeProcessed.playerIndex)
    }
}
