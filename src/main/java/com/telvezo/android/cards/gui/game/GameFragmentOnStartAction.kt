/*
 * Callback run with the game when the fragment starts; it clears the game's destroy-view flag and
 * then moves the game forward.
 */
package com.telvezo.android.cards.gui.game

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager

object GameFragmentOnStartAction : (CGame) -> Unit {

    override fun invoke(it: CGame) {
        it.setDestroyViewCalledOnAndroidDevice(false)

        // A game still building its model proceeds to the matching phase; otherwise the soundtrack
        // plays only when restartedGameAfterRestoreCompletedIfNecessary returns true.
        if (it.infos.substatus == CGameSubstatus.buildingModel) {
            GameManager.modelCreatedAndVisualizedProceedWithMatchingPhase()
        } else if (GameManager.restartedGameAfterRestoreCompletedIfNecessary()) {
            ModSoundManager.playSoundtrackIfNecessary()
        }
    }

}
