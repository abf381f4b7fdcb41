package com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel

/** Engine meld on the table. */
class EMeld(val cardsUIDS: List<Byte>) {
    fun isBurraco(pack: EPack): Boolean = cardsUIDS.size >= 7
}
