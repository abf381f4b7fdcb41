package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.generators

/** Whether an operation may process its input, and why not. */
enum class GeneratorOperationCanBeProcessed {
    yes,
    noOperationCancelled,
    noStopProcessingBecauseTimeExhaustedAndAtLeastOneExectuionFlowWasCompleted,
    noCannotDiscardFromHandNoCardsLeftInPlayerHand,
    noFailedToPassFinalChecksBeforePassingTurnToTheNextPlayer,
    noTryingToAvoidIncarto,
    noCannotDiscardCardTakenFromPitThisWouldCauseUndo,
}
