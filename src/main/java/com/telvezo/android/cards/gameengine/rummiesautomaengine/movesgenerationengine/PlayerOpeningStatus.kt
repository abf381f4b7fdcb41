package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** Whether the automatic player has opened before its turn begins. */
enum class PlayerOpeningStatus {
    alreadyOpened,
    notYetOpened,
}
