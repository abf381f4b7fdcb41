package com.telvezo.android.cards.startupmanager.modules.soundsandmusic

import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.startupmanager.modules.ModSettings

/** Plays the sound effects and the soundtrack of [SoundDefinition]s. */
object ModSoundManager : StartupModule {
    const val name = "ModSoundManager"

    override fun name(): String = name

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name, ModSettings.name)

    override fun setup(mode: SetupMode) {
        TODO("start")
    }


    fun playAlert() {
        TODO("start")
    }

    fun playCardSliding(duration: Double = 0.3) {
        TODO("start")
    }

    fun playCardsShuffling() {
        TODO("start")
    }

    fun playCurrentPlayerSolicitation() {
        TODO("start")
    }

    fun playDistributedCard(duration: Double) {
        TODO("start")
    }

    fun playDroppingCard() {
        TODO("start")
    }

    fun playRotatingCard() {
        TODO("start")
    }

    fun playSoundtrackIfNecessary() {
        TODO("start")
    }

    fun stopPlayingEventualSoundtrack() {
        TODO("start")
    }

    fun stopPlayingEventualEndGameSoundsInProgress() {
        TODO("start")
    }

    fun playSpecialAlertWhenPlayerMatchedAfterLongWait() {
        TODO("start")
    }

    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
