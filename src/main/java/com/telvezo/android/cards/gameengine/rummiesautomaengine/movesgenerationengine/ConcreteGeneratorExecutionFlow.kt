package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** The running instance of a named generator flow. */
class ConcreteGeneratorExecutionFlow
