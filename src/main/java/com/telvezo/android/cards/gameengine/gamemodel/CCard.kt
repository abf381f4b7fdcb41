package com.telvezo.android.cards.gameengine.gamemodel

/** One card of the pack, identified by its UID. */
class CCard(val UID: Byte) {
    val uid: Byte
        get() = UID

    fun isJokerOrPinella(): Boolean = TODO("rules")
}
