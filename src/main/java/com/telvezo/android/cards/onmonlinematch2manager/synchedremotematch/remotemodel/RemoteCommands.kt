package com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.remotemodel

/** The commands document of a match, written whole; a Firestore object (no-argument constructor, public properties). */
class RemoteCommands {
    var commands: MutableList<RemoteCommand> = mutableListOf()

    fun add(command: RemoteCommand) {
        commands.add(command)
    }

    fun destroy() {
        commands.clear()
    }
}
