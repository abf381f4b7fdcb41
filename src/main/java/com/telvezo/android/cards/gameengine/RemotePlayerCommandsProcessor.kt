package com.telvezo.android.cards.gameengine

/** Gate on the processing of the commands received from remote players. */
class RemotePlayerCommandsProcessor {
    private var suspended = false

    /** Received moves are being executed: further ones wait. */
    val isSuspended: Boolean
        get() = suspended

    fun setSuspended(suspended: Boolean) {
        this.suspended = suspended
    }
}
