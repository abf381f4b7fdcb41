package com.telvezo.android.cards.gameengine.gamemodel

/** Points scored in one match. */
data class CScore(val points: Int)
