/*
 * Records game snapshots as protobuf entries and converts a CGame to a PCGame snapshot and back.
 * CGame.toProtobuf writes enums by name, card piles as one byte per card UID, and players with
 * their hands, scores and turns. PCGame.toCGame builds a fresh game with a new pack, then calls
 * restoreInto, which overwrites the state of an existing game and matches players by list
 * position.
 */
package com.telvezo.android.cards.gameengine

import com.google.protobuf.ByteString
import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameCompletedSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameInfos
import com.telvezo.android.cards.gameengine.gamemodel.CGameMode
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.gameengine.gamemodel.CScore
import com.telvezo.android.cards.gameengine.gamemodel.CTurn
import com.telvezo.android.cards.gameengine.gamemodel.PCGame
import com.telvezo.android.cards.gameengine.gamemodel.PCGameTimeline
import com.telvezo.android.cards.gameengine.gamemodel.PCGameTimelineEntry
import com.telvezo.android.cards.gameengine.gamemodel.PCPlayer
import com.telvezo.android.cards.gameengine.gamemodel.PCTurn
import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition
import java.util.Date

/** Snapshots of the game, one per executed move (undo and support). */
class CGameTimeline {
    /**
     * Snapshots kept in the order they were added; toProtobufByteArray writes them out in this
     * same order.
     */
    internal val entries = mutableListOf<PCGameTimelineEntry>()
    /**
     * Null until the setter runs, in which case toProtobufByteArray writes an empty map.
     */
    private var settingsRepositoryForContactSupport: Map<String, Any?>? = null

    /** A new timeline sharing this one's snapshots. */
    fun semiShallowCopy(): CGameTimeline = CGameTimeline().also { it.entries += entries }

    /**
     * Replaces any earlier map and keeps the reference it is given, not a copy.
     */
    fun setSettingsRepositoryForContactSupport(settings: Map<String, Any?>) {
        settingsRepositoryForContactSupport = settings
    }

    /**
     * Each setting value is written as its toString text, so true becomes "true" and a null value
     * becomes "null".
     */
    fun toProtobufByteArray(): ByteArray = PCGameTimeline.newBuilder()
        .addAllEntries(entries)
        .putAllSettingsRepositoryForContactSupport(settingsRepositoryForContactSupport.orEmpty().mapValues { it.value.toString() })
        .build().toByteArray()
}

/**
 * One byte per card, in list order: cards with UIDs 3, 17 and 42 give the bytes 3, 17, 42, which
 * restoreInto reads back with toByteArray().toList().
 */
private fun List<CCard>.toUIDs(): ByteString = ByteString.copyFrom(map { it.UID }.toByteArray())

/**
 * Enums are stored by name, so restoring needs the same constant names; a null completedSubstatus
 * or a null current player is written as an empty string.
 */
internal fun CGame.toProtobuf(lastTurnUID: Int): PCGame = PCGame.newBuilder()
    .setMatchID(matchID).setMode(infos.mode.name).setType(infos.type.name)
    .setStatus(infos.status.name).setPreviousStatus(infos.previousStatus.name)
    .setSubstatus(infos.substatus.name).setPreviousSubstatus(infos.previousSubstatus.name)
    .setCompletedSubstatus(infos.completedSubstatus?.name ?: "")
    .addAllPlayers(players.map { p ->
        PCPlayer.newBuilder().setPlayerID(p.playerID).setAlias(p.alias).setIsHuman(p.isHuman)
            .setIsHumanPlayerOnThisDevice(p.isHumanPlayerOnThisDevice).setGameTableLocation(p.gameTableLocation.name)
            .setHand(p.hand.cards.toUIDs()).addAllScores(p.scores.map { it.points }).setEliminated(p.eliminated)
            .addAllTurns(p.turns.map { t ->
                PCTurn.newBuilder().setUid(t.UID).setHandCardsCountAtBegin(t.handCardsCountAtBegin)
                    .addAllSignificativeMoves(t.significativeMoves.map { it.toProtobuf() }).build()
            }).build()
    })
    .setPack(pack.cards.toUIDs()).setDiscardPile(discardPile.cards.toUIDs()).addAllMelds(melds.map { it.cards.toUIDs() })
    .setDealerID(dealer.playerID).setCurrentPlayerID(eventualCurrentPlayer?.playerID ?: "")
    .setLastTurnUID(lastTurnUID).build()

/** A new game, with this flavour's pack, in the state of this snapshot. */
internal fun PCGame.toCGame(): CGame {
    // Players are rebuilt in stored order, which restoreInto relies on when it zips them with
    // playersList.
    val game = CGame(CGameInfos(CGameMode.valueOf(mode), CGameType.valueOf(type)), playersList.map {
        CPlayer(it.playerID, it.alias, it.isHuman, it.isHumanPlayerOnThisDevice, CPlayerGameTablePosition.valueOf(it.gameTableLocation))
    })
    game.matchID = matchID
    // Set before restoreInto, which turns every stored UID back into a card through
    // game.cardsWithUUIDs.
    game.allCards = CPack.buildPack().cards
    restoreInto(game)
    return game
}

/** Puts the game this snapshot was taken of back in the state of the snapshot. */
internal fun PCGame.restoreInto(game: CGame) {
    fun cards(uids: ByteString) = game.cardsWithUUIDs(uids.toByteArray().toList())
    // valueOf throws IllegalArgumentException for a name that matches no constant.
    game.infos.status = CGameStatus.valueOf(status)
    game.infos.previousStatus = CGameStatus.valueOf(previousStatus)
    game.infos.substatus = CGameSubstatus.valueOf(substatus)
    game.infos.previousSubstatus = CGameSubstatus.valueOf(previousSubstatus)
    // The empty string written for a null completedSubstatus maps back to null here.
    game.infos.completedSubstatus = completedSubstatus.takeIf { it.isNotEmpty() }?.let { CGameCompletedSubstatus.valueOf(it) }
    // Pairs players by position, not by playerID; zip stops at the shorter list and leaves any
    // extra players untouched.
    game.players.zip(playersList).forEach { (player, p) ->
        player.hand = CPack(cards(p.hand))
        // Set to the time of the restore, because the snapshot holds no hand update time.
        player.handUpdateTime = Date()
        // Only the points of each score are stored, so only the points come back.
        player.scores = p.scoresList.map { CScore(it) }
        player.turns = p.turnsList.map { t ->
            CTurn(t.uid, t.handCardsCountAtBegin).apply { significativeMoves += t.significativeMovesList.map { CPlayerMove.fromProtobuf(it) } }
        }
        player.eliminated = p.eliminated
    }
    game.pack = CPack(cards(pack))
    game.discardPile = CPack(cards(discardPile))
    game.melds = meldsList.map { CMeld(cards(it)) }
    // first throws NoSuchElementException when no player has the stored dealerID.
    game.dealer = game.players.first { it.playerID == dealerID }
    // An empty currentPlayerID matches no player with a non-empty ID, so the current player is
    // left null.
    game.eventualCurrentPlayer = game.players.firstOrNull { it.playerID == currentPlayerID }
}
