package com.telvezo.android.cards.gameengine.gamemodel.melds

import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker
import java.util.UUID

/** A set or sequence of cards on the table. */
class CMeld(cards: List<CCard> = emptyList()) {
    val uuid: String = UUID.randomUUID().toString()
    var cards: List<CCard> = cards
        internal set
    var createdOrModifiedInAPreviousTurnByNonSouthPlayer: Boolean = false

    /** A burraco (7 cards or more) with no joker or pinella. */
    val isBurracoPulito: Boolean
        get() = isBurracoOfAnyKind() && naturalCardsCount() == cards.size
    /** A burraco with 7 natural cards or more and a joker or pinella. */
    val isBurracoSemiPulito: Boolean
        get() = isBurracoOfAnyKind() && naturalCardsCount() in 7 until cards.size
    /** A burraco with fewer than 7 natural cards. */
    val isBurracoSporco: Boolean
        get() = isBurracoOfAnyKind() && naturalCardsCount() < 7

    fun isBurracoOfAnyKind(): Boolean = cards.size >= 7

    /** The card makes a valid meld with this one once the meld is put back in order. */
    fun canAttachReorderingMeld(card: CCard): Boolean = MeldsChecker().isValidMeld(cards + card)

    /** Cards, among them a joker or pinella from outside this meld, make a valid meld with it. */
    fun canAttachByMovingExternalJokerOrPinella(cards: List<CCard>): CMeldCheckResult =
        CMeldCheckResult(cards.any { it.isJokerOrPinella() } && MeldsChecker().isValidMeld(this.cards + cards))

    /** Cards can take the place of this meld's joker or pinella, which then moves within the meld. */
    fun canReplaceAndMoveJokerOrPinellaInItsMeld(cards: List<CCard>): CMeldCheckResult =
        CMeldCheckResult(this.cards.any { it.isJokerOrPinella() } && MeldsChecker().isValidMeld(this.cards + cards))

    private fun naturalCardsCount(): Int = cards.count { !it.isJokerOrPinella() }
}

/** Outcome of a meld check. */
class CMeldCheckResult(val success: Boolean)
