/*
 * Loads every sound in soundDefinitions into a single SoundPool during setup, then plays them by
 * name. Each play records its stream ID under the sound's name, and stop uses that ID to end the
 * stream; only the latest stream per name is kept. An effect's volume depends on whether a
 * soundtrack is recorded as playing. Card sounds that need rate adjustment are sped up or slowed
 * to fit a given duration. Until setup has run, soundPool is null, so every play and soundtrack
 * start does nothing.
 */
package com.telvezo.android.cards.startupmanager.modules.soundsandmusic

import android.media.AudioAttributes
import android.media.SoundPool
import com.telvezo.android.cards.App
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.startupmanager.modules.ModSettings

/** Plays the sound effects and the soundtrack of [SoundDefinition]s. */
object ModSoundManager : StartupModule {
    const val name = "ModSoundManager"

    override fun name(): String = name

    override fun dependsOnModules(): List<String> = listOf(ModConstants.name, ModSettings.name)

    /** Length in seconds of the sliding and distributed card sounds at their normal rate. */
    private const val nominalCardSoundDuration = 0.3

    /**
     * Play by name uses the first definition with that name, and soundIDs holds one ID per name,
     * so each SoundName needs just one entry.
     */
    private val soundDefinitions = listOf(
        SoundDefinition(SoundName.ALERT, 1, 0.7f, 1.0f, 0, false),
        SoundDefinition(SoundName.CARTA_CHE_CADE, 4, 0.5f, 0.8f, 0, false),
        SoundDefinition(SoundName.CARTA_CHE_RUOTA, 2, 0.5f, 0.8f, 0, false),
        SoundDefinition(SoundName.CARTA_CHE_STRISCIA_E_CADE, 2, 0.5f, 0.8f, 0, false),
        SoundDefinition(SoundName.CARTA_DISTRIBUITA, 4, 0.5f, 0.8f, 0, true),
        SoundDefinition(SoundName.CARTA_CHE_STRISCIA, 4, 0.5f, 0.8f, 0, true),
        SoundDefinition(SoundName.PRESA_DEL_JOLLY, 1, 0.7f, 1.0f, 0, false),
        SoundDefinition(SoundName.SOLLECITA_GIOCATORE_CORRENTE, 1, 0.7f, 1.0f, 0, false),
        SoundDefinition(SoundName.MISCHIA_CARTE, 1, 0.6f, 0.9f, 0, false),
        SoundDefinition(SoundName.MUSIC_ONE, 1, 0.3f, 0.3f, -1, false),
        SoundDefinition(SoundName.MUSIC_TWO, 1, 0.3f, 0.3f, -1, false),
        SoundDefinition(SoundName.MUSIC_THREE, 1, 0.3f, 0.3f, -1, false),
        SoundDefinition(SoundName.MUSIC_FOUR, 1, 0.3f, 0.3f, -1, false),
        SoundDefinition(SoundName.TURNO_PERSO, 1, 0.7f, 1.0f, 0, false),
        SoundDefinition(SoundName.TURNO_VINTO, 1, 0.7f, 1.0f, 0, false),
        SoundDefinition(SoundName.PARTITA_PERSA, 1, 0.7f, 1.0f, 0, false),
        SoundDefinition(SoundName.PARTITA_VINTA, 1, 0.7f, 1.0f, 0, false),
        SoundDefinition(SoundName.PRENDI_POZZETTO, 1, 0.7f, 1.0f, 0, false),
    )

    private var soundPool: SoundPool? = null
    private val soundIDs = HashMap<SoundName, Int>()
    private val streamIDs = HashMap<SoundName, Int>()
    /**
     * The soundtrack started by playSoundtrackIfNecessary, or null; play uses it to choose between
     * the two volumes.
     */
    private var soundtrack: SoundDefinition? = null

    override fun setup(mode: SetupMode) {
        // Max streams is the sum of every definition's loadCount: the most streams this pool plays
        // at once.
        val pool = SoundPool.Builder()
            .setMaxStreams(soundDefinitions.sumOf { it.loadCount })
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
            .build()
        // load returns an ID at once while decoding continues in the background, so a sound played
        // right after setup may stay silent until its load ends.
        soundDefinitions.forEach { soundIDs[it.name] = pool.load(App.context, it.getResourceId(), 1) }
        soundPool = pool
        notifyModuleReady()
    }

    /** Plays the sound; one that needs rate adjustment is sped up or slowed down to last [duration] seconds. */
    private fun play(definition: SoundDefinition, duration: Double? = null) {
        val pool = soundPool ?: return
        val volume = if (soundtrack != null) definition.volumeWhenMusicPlaying else definition.volumeWhenNoMusicPlaying
        // Rate is the nominal 0.3 s divided by the wanted duration, kept within SoundPool's 0.5 to
        // 2 range. For example, 0.15 s gives 2.0, 0.6 s gives 0.5, and 1.0 s gives 0.3, raised to
        // 0.5. Without a positive duration, or for a sound without adjustment, the rate is 1.
        val rate = if (definition.needsRateAdjustment && duration != null && duration > 0) (nominalCardSoundDuration / duration).toFloat().coerceIn(0.5f, 2f) else 1f
        streamIDs[definition.name] = pool.play(soundIDs.getValue(definition.name), volume, volume, 1, definition.numberOfLoops, rate)
    }

    private fun play(name: SoundName, duration: Double? = null) = play(soundDefinitions.first { it.name == name }, duration)

    private fun stop(name: SoundName) {
        streamIDs.remove(name)?.let { soundPool?.stop(it) }
    }

    fun playAlert() = play(SoundName.ALERT)

    fun playCardSliding(duration: Double = nominalCardSoundDuration) = play(SoundName.CARTA_CHE_STRISCIA, duration)

    fun playCardsShuffling() = play(SoundName.MISCHIA_CARTE)

    fun playCurrentPlayerSolicitation() = play(SoundName.SOLLECITA_GIOCATORE_CORRENTE)

    fun playDistributedCard(duration: Double) = play(SoundName.CARTA_DISTRIBUITA, duration)

    fun playDroppingCard() = play(SoundName.CARTA_CHE_CADE)

    fun playRotatingCard() = play(SoundName.CARTA_CHE_RUOTA)

    /** Starts one of the soundtracks, picked at random, unless one is already playing. */
    fun playSoundtrackIfNecessary() {
        if (soundtrack != null || soundPool == null) return
        // soundtrack is assigned only after play, so play uses the no-music volume to start the
        // soundtrack itself.
        val definition = soundDefinitions.filter { it.isSoundTrack }.random()
        play(definition)
        soundtrack = definition
    }

    fun stopPlayingEventualSoundtrack() {
        // Clearing soundtrack sends effects back to their no-music volume and lets a new
        // soundtrack start.
        soundtrack?.let { stop(it.name) }
        soundtrack = null
    }

    fun stopPlayingEventualEndGameSoundsInProgress() {
        // Only these four end-of-turn and end-of-game sounds are stopped; other effects play out.
        listOf(SoundName.TURNO_PERSO, SoundName.TURNO_VINTO, SoundName.PARTITA_PERSA, SoundName.PARTITA_VINTA).forEach { stop(it) }
    }

    fun playSpecialAlertWhenPlayerMatchedAfterLongWait() = play(SoundName.SOLLECITA_GIOCATORE_CORRENTE)

    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    /**
     * No reload on foreground or by timer, so the pool built in setup stays in use.
     */
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
