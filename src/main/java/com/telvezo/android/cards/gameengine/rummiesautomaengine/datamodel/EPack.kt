package com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel

/** Engine card catalog: every card of the game, by uid. */
class EPack(val cardsByUID: Map<Byte, ECard>) {
    fun cards(uids: List<Byte>): List<ECard> = uids.map { cardsByUID.getValue(it) }

    fun isJokerOrPinella(uid: Byte): Boolean = cardsByUID[uid]?.isJokerOrPinella == true
}
