package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** The kinds of melds the current rules admit. */
class AdmittedMeldsConfiguration
