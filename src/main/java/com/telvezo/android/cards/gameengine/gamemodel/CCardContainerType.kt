/*
 * Tells where a card lies, as CGame.cardContainedIn reports it; notfound when nothing holds it.
 */
package com.telvezo.android.cards.gameengine.gamemodel

enum class CCardContainerType {
    pack, meld, southPlayerHand, otherPlayerHand, smallStock, discardPile, notfound;

    companion object {
        val allCases: List<CCardContainerType> = values().toList()
    }
}
