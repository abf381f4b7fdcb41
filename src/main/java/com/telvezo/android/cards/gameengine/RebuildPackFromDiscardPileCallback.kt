/*
 * Sets the shared game's substatus to playerTurnInProgress, lets CreateDiscardPile act on that
 * game, stores a completion wrapper, and then updates the timeline.
 */
package com.telvezo.android.cards.gameengine

import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.phases.CreateDiscardPile

internal class RebuildPackFromDiscardPileCallback(private val completion: () -> Unit): () -> Unit {
    override fun invoke() {
        GameManager.game.set(CGameSubstatus.playerTurnInProgress)

        CreateDiscardPile().createDiscardPileIfNecessary(GameManager.game)

        // This is assigned before updateTimeline is called, so the wrapped completion is already
        // set while that call runs.
        GameManager.executeAtVisualRenderingCompletion = RebuildPackCompletionCallback(completion)

        GameManager.updateTimeline(GameManager.game)
    }
}
