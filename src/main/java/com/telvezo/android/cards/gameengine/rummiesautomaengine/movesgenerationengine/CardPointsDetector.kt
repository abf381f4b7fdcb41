package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.ECard
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPack

/** Points of the engine cards of pack, as the per-game adapter counts them. */
class CardPointsDetector(val adapter: CardPointsDetectorAdapter, val pack: EPack) {
    fun points(cards: List<ECard>): Int = cards.sumOf { adapter.points(it.uid) }
}
