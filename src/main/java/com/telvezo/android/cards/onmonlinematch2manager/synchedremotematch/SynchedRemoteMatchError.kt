/*
 * Lists the failure codes a SynchedRemoteMatchResult can carry.
 */
package com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch

enum class SynchedRemoteMatchError {
    authentucationError, missingAuthenticationToken, assignListenerToDocumentFailed, gameModelCreationFailed, failedToSendMovesToRemotePlayers
}
