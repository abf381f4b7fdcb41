/*
 * Declares how the local game is kept in sync with a remote match: attaching, detaching, and
 * pushing the moves of the last executed turn. Results come back through SynchedRemoteMatchResult
 * callbacks.
 */
package com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch

import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer

/** Keeps the local game in sync with a remote match. */
interface SynchedRemoteMatchManager {
    /**
     * ONMOnlineMatch2Manager treats a result with non-null success as attached and starts pinging.
     */
    fun attachToRemoteMatch(remoteMatchID: String, completion: (SynchedRemoteMatchResult) -> Unit)

    fun detachFromRemoteMatch(caller: String)

    fun pushLastPlayerExecutedMovesToRemotePlayers(
        byMovingPlayer: CPlayer,
        moves: List<CPlayerMove>,
        turnIndex: Int,
        completion: (SynchedRemoteMatchResult) -> Unit
    )
}
