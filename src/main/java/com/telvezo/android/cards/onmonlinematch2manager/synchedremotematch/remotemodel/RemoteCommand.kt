package com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.remotemodel

import java.util.Date

/** One turn's moves of one player, as stored in the commands document; a Firestore object. */
class RemoteCommand(
    var playerIndex: Int = 0,
    var turnIndex: Int = 0,
    var playerID: String = "",
    var timestamp: Date = Date(0),
    var moves: List<String> = listOf()
)
