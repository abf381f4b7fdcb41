package com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.firestore.firestore2gamemodel

import com.google.firebase.firestore.DocumentSnapshot
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.remotemodel.RemoteCommand
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.remotemodel.RemoteCommands
import java.util.Date

/** Converts between the match's Firestore documents and the local game model. */
object Firestore2GameModelConverter {

    /** remoteCommands is null when the game could not be built. */
    class CreateNewCGameResult(val remoteCommands: RemoteCommands?)

    /** The moves of one remote player's turn, handed to GameManager. */
    class ConvertFromFirestoreCommandsResult(val moves: List<CPlayerMove>, val playerIndex: Int)

    fun createNewCGame(
        remoteMatchID: String,
        matchSnapshot: DocumentSnapshot,
        matchPlayersSnapshot: DocumentSnapshot,
        matchPlayersCommandsSnapshot: DocumentSnapshot
    ): CreateNewCGameResult {
        TODO("online")
    }

    fun updateCurrentCGameWithMatchSnapshot(matchSnapshot: DocumentSnapshot) {
        TODO("online")
    }

    fun updateCurrentCGameWithMatchPlayersSnapshot(matchPlayersSnapshot: DocumentSnapshot) {
        TODO("online")
    }

    /** Returns the full command list, or null to keep the current one. */
    fun updateCurrentCGameWithMatchPlayersCommandsSnapshot(matchPlayersCommandsSnapshot: DocumentSnapshot): RemoteCommands? {
        TODO("online")
    }

    fun convert2Firestore(
        ofPlayerWithIndex: Int,
        turnIndex: Int,
        moves: List<CPlayerMove>,
        ofRemotePlayerPlayerID: String,
        timestamp: Date
    ): RemoteCommand {
        TODO("online")
    }
}
