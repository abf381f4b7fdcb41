package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.mach

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorStrengthTunerProtocol

/** Machiavelli tuning of the generator by strength. */
class MachiavelliGeneratorStrengthTuner : GeneratorStrengthTunerProtocol
