package com.telvezo.android.cards.gameengine

/** Snapshots of the game, one per executed move (undo and support). */
class CGameTimeline {
    private var settingsRepositoryForContactSupport: Map<String, Any?>? = null

    fun semiShallowCopy(): CGameTimeline = TODO("flow")

    fun setSettingsRepositoryForContactSupport(settings: Map<String, Any?>) {
        settingsRepositoryForContactSupport = settings
    }

    fun toProtobufByteArray(): ByteArray = TODO("flow")
}
