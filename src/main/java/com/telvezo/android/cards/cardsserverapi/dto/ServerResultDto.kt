package com.telvezo.android.cards.cardsserverapi.dto

/** A server answer that only says whether the request succeeded. */
data class ServerResultDto(val success: Boolean)
