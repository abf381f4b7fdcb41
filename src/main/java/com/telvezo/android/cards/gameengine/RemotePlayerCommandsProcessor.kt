package com.telvezo.android.cards.gameengine

/** Gate on the processing of the commands received from remote players. */
class RemotePlayerCommandsProcessor {
    private var suspended = false

    fun setSuspended(suspended: Boolean) {
        this.suspended = suspended
    }
}
