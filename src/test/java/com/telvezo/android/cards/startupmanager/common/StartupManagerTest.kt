package com.telvezo.android.cards.startupmanager.common

import android.os.Looper
import com.telvezo.android.cards.startupmanager.modules.ModAppStartupsCounter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupManagerTest {

    @Test
    fun modulesAreSetUpOnlyOnceEveryModuleTheyDependOnIsReady() {
        // App has started the modules; their setups run on the main looper. No server listens
        // there, so the remote settings do not load, and the network is not delivered.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("telvezoServer", "http://127.0.0.1:$closedPort/")
        repeat(10) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }

        assertEquals(
            setOf(
                "ModConstants", "ModSettings", "ModFirebase", "ModAppStartupsCounter", "ModCardsServer",
                "ModAskConsentGoogleCMP", "ModSoundManager", "ModPostAppStartup"
            ),
            StartupManager.readyModules
        )
        assertTrue(ModAppStartupsCounter.isFirstStartup())
        System.clearProperty("telvezoServer")
    }
}
