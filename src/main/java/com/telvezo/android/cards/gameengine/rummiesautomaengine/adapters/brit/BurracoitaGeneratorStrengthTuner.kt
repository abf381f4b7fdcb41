package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.brit

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorStrengthTunerProtocol

/** Burracoita tuning of the generator by strength. */
class BurracoitaGeneratorStrengthTuner : GeneratorStrengthTunerProtocol
