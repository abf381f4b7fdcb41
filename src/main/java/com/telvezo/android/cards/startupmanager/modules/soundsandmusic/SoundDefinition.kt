package com.telvezo.android.cards.startupmanager.modules.soundsandmusic

import com.telvezo.android.cards.R

/**
 * Two volumes are kept so that a sound's loudness can depend on whether music is playing at the
 * same time.
 */
data class SoundDefinition (
    val name: SoundName,                     // Nome da utilizzare per riprodurre il suono.
    val loadCount: Int,                      // Numero di volte che si vuole avere lo stesso suono caricato in memoria.
    var volumeWhenMusicPlaying: Float,       // Volume del media player.
    var volumeWhenNoMusicPlaying: Float,
    val numberOfLoops: Int,                  // Numero di volte che si vuole ripetere il suono upon replay.
    val needsRateAdjustment: Boolean) {      // Se necessita o meno di variare la velocità di riproduzione.
        fun getResourceId(): Int {
            // The when has no else branch, so every new SoundName must be mapped here or the file
            // will not compile.
            return when (name) {
                SoundName.ALERT -> R.raw.alert
                SoundName.CARTA_CHE_CADE -> R.raw.carta_che_cade
                SoundName.CARTA_CHE_RUOTA -> R.raw.carta_che_ruota
                SoundName.CARTA_CHE_STRISCIA_E_CADE -> R.raw.carta_che_striscia_e_cade
                SoundName.CARTA_DISTRIBUITA -> R.raw.carta_distribuita
                SoundName.CARTA_CHE_STRISCIA -> R.raw.carta_che_striscia
                SoundName.PRESA_DEL_JOLLY -> R.raw.presa_del_jolly
                SoundName.SOLLECITA_GIOCATORE_CORRENTE -> R.raw.sollecita_giocatore_corrente
                SoundName.MISCHIA_CARTE -> R.raw.mischia_carte
                SoundName.MUSIC_ONE -> R.raw.music_one
                SoundName.MUSIC_TWO -> R.raw.music_two
                SoundName.MUSIC_THREE -> R.raw.music_three
                SoundName.MUSIC_FOUR -> R.raw.music_four
                SoundName.TURNO_PERSO -> R.raw.turno_perso
                SoundName.TURNO_VINTO -> R.raw.turno_vinto
                SoundName.PARTITA_PERSA -> R.raw.partita_persa
                SoundName.PARTITA_VINTA -> R.raw.partita_vinta
                SoundName.PRENDI_POZZETTO -> R.raw.prendi_pozzetto
            }
        }
        val isSoundTrack: Boolean
            get() = when (name) {
                // Only the four MUSIC_* names count as soundtracks; every other name is treated as
                // an effect.
                SoundName.MUSIC_ONE,
                SoundName.MUSIC_TWO,
                SoundName.MUSIC_THREE,
                SoundName.MUSIC_FOUR  -> true
                else                  -> false
            }
    }
