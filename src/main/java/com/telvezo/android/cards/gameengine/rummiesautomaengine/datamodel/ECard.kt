package com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel

/** Engine card; its uid is the game model's CCard uid. */
class ECard(val uid: Byte, val isJokerOrPinella: Boolean) {
    val UID: Byte
        get() = uid
}
