package com.telvezo.android.cards.gameengine

/** Outcome of the checks made before the south player ends the turn. */
class PassTurnRulesCheckResult(val success: Boolean, val errorMessage: String? = null)
