package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPlayerStrength

/** Per-game tuning of the generator and the selector by the automatic player's strength. */
interface GeneratorStrengthTunerProtocol {
    /** Whether the automatic player sees the hand cards it can attach to the table's melds. */
    fun canAttach(strength: EPlayerStrength): Boolean = strength != EPlayerStrength.weak

    /** Whether it sees the cards it can lay by rebuilding the table's melds. */
    fun canRearrange(strength: EPlayerStrength): Boolean = strength == EPlayerStrength.strong
}
