/*
 * Lists the success codes a SynchedRemoteMatchResult can carry.
 */
package com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch

enum class SynchedRemoteMatchSuccess {
    authenticated, remoteModelAttachedAndSynchedWithLocalModel, movesSentToRemotePlayers
}
