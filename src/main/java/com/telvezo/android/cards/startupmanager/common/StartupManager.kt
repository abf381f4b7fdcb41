package com.telvezo.android.cards.startupmanager.common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

/** Holds the start-up modules, the names of those that are ready, and sets modules up as their dependencies become ready. */
object StartupManager {
    private val modules = LinkedHashMap<String, StartupModule>()
    private val setUpModules = HashSet<String>()
    private val ready: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    val readyModules: Set<String>
        get() = ready

    /** Registers the modules and sets up, on the main thread, every one whose dependencies are ready. */
    @Synchronized
    fun start(vararg startupModules: StartupModule) {
        modules.clear()
        setUpModules.clear()
        ready.clear()
        startupModules.forEach { modules[it.name()] = it }
        setupModulesWhoseDependenciesAreReady()
    }

    /** Sets up again, on return to the foreground, the modules that ask for it. */
    @Synchronized
    fun applicationWillEnterForeground() {
        modules.values.filter { it.name() in setUpModules && it.reloadWhenApplicationWillEnterForeground() }
            .forEach { module -> mainHandler.post { module.setup(SetupMode.willEnterForegroundSetup) } }
    }

    internal fun moduleReady(module: StartupModule) {
        module.willCallNotifyModuleReady()
        ready.add(module.name())
        dependentsOf(module).forEach { it.ancestorReady(module) }
        setupModulesWhoseDependenciesAreReady()
    }

    internal fun moduleNotReady(module: StartupModule) {
        module.willCallNotifyModuleNotReady()
        ready.remove(module.name())
        dependentsOf(module).forEach { it.ancestorNotReady(module) }
    }

    @Synchronized
    private fun dependentsOf(module: StartupModule): List<StartupModule> =
        modules.values.filter { module.name() in it.dependsOnModules() }

    @Synchronized
    private fun setupModulesWhoseDependenciesAreReady() {
        modules.values.filter { it.name() !in setUpModules && ready.containsAll(it.dependsOnModules()) }.forEach { module ->
            setUpModules.add(module.name())
            mainHandler.post { module.setup(SetupMode.firstSetup) }
            module.reloadsPeriodicallyAfterTimeout()?.let { reloadPeriodically(module, it) }
        }
    }

    private fun reloadPeriodically(module: StartupModule, timeout: Long) {
        mainHandler.postDelayed({
            module.setup(SetupMode.periodicReloadSetup)
            reloadPeriodically(module, timeout)
        }, timeout)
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
