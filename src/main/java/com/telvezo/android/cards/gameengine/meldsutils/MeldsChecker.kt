package com.telvezo.android.cards.gameengine.meldsutils

/** Validates melds for the moves generators. */
interface MeldsChecker
