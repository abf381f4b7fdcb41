package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.pinn

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorStrengthTunerProtocol

/** Pinnacola tuning of the generator by strength. */
class PinnacolaGeneratorStrengthTuner : GeneratorStrengthTunerProtocol
