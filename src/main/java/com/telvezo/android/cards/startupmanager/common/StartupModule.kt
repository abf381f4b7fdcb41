package com.telvezo.android.cards.startupmanager.common

/** A unit of the app's start-up, set up by [StartupManager] once the modules it depends on are ready. */
interface StartupModule {
    /** The module's key: its object's simple class name. */
    fun name(): String

    /** Names of the modules that must be ready before [setup] runs. */
    fun dependsOnModules(): List<String>

    /** Starts the module, which later calls notifyModuleReady or notifyModuleNotReady. */
    fun setup(mode: SetupMode)

    fun ancestorReady(ancestor: StartupModule)
    fun ancestorNotReady(ancestor: StartupModule)
    fun willCallNotifyModuleReady()
    fun willCallNotifyModuleNotReady()

    /** When true, setup runs again with [SetupMode.willEnterForegroundSetup] on return to the foreground. */
    fun reloadWhenApplicationWillEnterForeground(): Boolean

    /** When not null, setup runs again after this many milliseconds. */
    fun reloadsPeriodicallyAfterTimeout(): Long?
}
