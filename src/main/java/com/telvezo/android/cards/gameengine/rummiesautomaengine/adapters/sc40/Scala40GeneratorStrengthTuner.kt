package com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.sc40

import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorStrengthTunerProtocol

/** Scala40 tuning of the generator by strength. */
class Scala40GeneratorStrengthTuner : GeneratorStrengthTunerProtocol
