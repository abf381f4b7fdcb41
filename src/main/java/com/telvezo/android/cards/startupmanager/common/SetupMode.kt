/*
 * Tells a module's setup why it runs: first time, foreground return, or timer.
 */
package com.telvezo.android.cards.startupmanager.common

enum class SetupMode {
    firstSetup,
    willEnterForegroundSetup,
    periodicReloadSetup
}
