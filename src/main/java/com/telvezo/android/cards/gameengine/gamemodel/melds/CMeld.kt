package com.telvezo.android.cards.gameengine.gamemodel.melds

import com.telvezo.android.cards.gameengine.gamemodel.CCard
import java.util.UUID

/** A set or sequence of cards on the table. */
class CMeld(cards: List<CCard> = emptyList()) {
    val uuid: String = UUID.randomUUID().toString()
    var cards: List<CCard> = cards
        internal set
    var createdOrModifiedInAPreviousTurnByNonSouthPlayer: Boolean = false

    val isBurracoPulito: Boolean
        get() = TODO("rules")
    val isBurracoSemiPulito: Boolean
        get() = TODO("rules")
    val isBurracoSporco: Boolean
        get() = TODO("rules")

    fun isBurracoOfAnyKind(): Boolean = TODO("rules")

    fun canAttachReorderingMeld(card: CCard): Boolean = TODO("rules")

    fun canAttachByMovingExternalJokerOrPinella(cards: List<CCard>): CMeldCheckResult = TODO("rules")

    fun canReplaceAndMoveJokerOrPinellaInItsMeld(cards: List<CCard>): CMeldCheckResult = TODO("rules")
}

/** Outcome of a meld check. */
class CMeldCheckResult(val success: Boolean)
