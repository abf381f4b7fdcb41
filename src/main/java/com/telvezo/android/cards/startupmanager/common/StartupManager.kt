package com.telvezo.android.cards.startupmanager.common

import java.util.concurrent.ConcurrentHashMap

/** Holds the start-up modules, the names of those that are ready, and sets modules up as their dependencies become ready. */
object StartupManager {
    private val ready: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val readyModules: Set<String>
        get() = ready

    internal fun moduleReady(module: StartupModule) {
        TODO("start")
    }

    internal fun moduleNotReady(module: StartupModule) {
        TODO("start")
    }
}

/** Marks the module ready and sets up the modules whose dependencies are now all ready. Thread-safe and idempotent. */
fun notifyModuleReady(module: StartupModule) = StartupManager.moduleReady(module)

@JvmName("notifyThisModuleReady")
fun StartupModule.notifyModuleReady() = StartupManager.moduleReady(this)

/** Marks the module not ready and tells its dependents. */
fun notifyModuleNotReady(module: StartupModule) = StartupManager.moduleNotReady(module)

@JvmName("notifyThisModuleNotReady")
fun StartupModule.notifyModuleNotReady() = StartupManager.moduleNotReady(this)
