package com.telvezo.android.cards.cardsserverapi.dto.player

/** The server's answer to a login: firebaseJWT is the custom token for Firebase Auth. */
data class PlayerLoginDto(val success: Boolean, val firebaseJWT: String)
