/*
 * Callback given the rendered game: it moves on to the matching phase only while that game's model
 * is still being built, and otherwise does nothing.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus

object GameFragmentSuspendedToPlayingAction : (CGame) -> Unit {

    override fun invoke(renderedGame: CGame) {
        if (renderedGame.infos.substatus == CGameSubstatus.buildingModel) {
            GameManager.modelCreatedAndVisualizedProceedWithMatchingPhase()
        }
    }

}
