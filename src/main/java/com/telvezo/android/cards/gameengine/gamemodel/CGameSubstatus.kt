/*
 * Fine-grained step of a game, kept in CGameInfos together with the previous one; each case
 * carries its own name as a string.
 */
package com.telvezo.android.cards.gameengine.gamemodel

enum class CGameSubstatus(val substatus: String) {
    buildingModel("buildingModel"),
    matchingPlayers("matchingPlayers"),
    assigningDealer("assigningDealer"),
    shufflingCards("shufflingCards"),
    creatingSmallStocks("creatingSmallStocks"),
    distributingCards("distributingCards"),
    creatingStock("creatingStock"),
    creatingEventualDiscardPile("creatingEventualDiscardPile"),
    playerTurnInProgress("playerTurnInProgress"),
    rebuildingDeckFromDiscardPile("rebuildingDeckFromDiscardPile"),
    scoreGameStartingNextMatch("scoreGameStartingNextMatch"),
    /**
     * CGameInfos.isGameCompletedOrTurnCompleted counts this case as finished while status may not
     * yet be completed.
     */
    scoreMatchCompletedWaitingNextMatchStart("scoreMatchCompletedWaitingNextMatchStart"),
    scoreGameCompletedShowingWinnerAndFinalScores("scoreGameCompletedShowingWinnerAndFinalScores"),
    singleGameCompletedShowingWinner("singleGameCompletedShowingWinner")
}
