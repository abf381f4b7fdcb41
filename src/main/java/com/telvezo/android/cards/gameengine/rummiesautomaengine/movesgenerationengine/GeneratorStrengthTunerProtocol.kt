package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** Per-game tuning of the generator and the selector by the automatic player's strength. */
interface GeneratorStrengthTunerProtocol
