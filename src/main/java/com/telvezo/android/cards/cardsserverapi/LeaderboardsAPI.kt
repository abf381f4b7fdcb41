package com.telvezo.android.cards.cardsserverapi

/** Built by ModCardsServer; no call reaches it yet. */
interface LeaderboardsAPI
