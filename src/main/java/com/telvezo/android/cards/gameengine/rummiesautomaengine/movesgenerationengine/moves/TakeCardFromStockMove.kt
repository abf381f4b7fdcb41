package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves

import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.ECard

/** Draws the cards with these uids from the stock. */
class TakeCardFromStockMove(val cardsUIDS: List<Byte>) : EngineMove

/** Draws these cards from the stock. */
fun TakeCardFromStockMove(cards: List<ECard>): TakeCardFromStockMove = TakeCardFromStockMove(cards.map { it.uid })
