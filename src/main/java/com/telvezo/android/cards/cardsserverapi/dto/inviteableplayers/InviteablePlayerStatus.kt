/*
 * Where an inviteable player stands, from not in game to playing online.
 */
package com.telvezo.android.cards.cardsserverapi.dto.inviteableplayers

enum class InviteablePlayerStatus {
    unknown, notInGame, inGameNotPlaying, inGamePlayingOffline, inGameMatching, inGamePlayingOnline
}
