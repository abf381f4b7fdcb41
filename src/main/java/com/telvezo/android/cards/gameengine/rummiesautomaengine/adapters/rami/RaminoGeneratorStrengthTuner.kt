package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.rami

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorStrengthTunerProtocol

/** Ramino tuning of the generator by strength. */
class RaminoGeneratorStrengthTuner : GeneratorStrengthTunerProtocol
