package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** The rules that steer the choice of the card to discard. */
enum class DiscardStrategyHint {
    notAvailableForThisGame,
    optionalOpeningNoMinimumScoreToOpenRequired,
    mandatoryOpeningWithMinimumScoreRequired,
}
