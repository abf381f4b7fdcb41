package com.telvezo.android.cards.startupmanager.modules.gamestats

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.startupmanager.modules.ModCurrentAppExecutionTransientStatsCollector
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType

/**
 * Registra l'esito di una partita di gioco appena completata:
 *   - Aggiorna la forza del giocatore Sud se umano del dispositivo.
 *   - Delega a [ModCurrentAppExecutionTransientStatsCollector] l'aggiornamento delle statistiche
 *     transitorie della sessione corrente.
 *   - Delega a [GameStatsModelManager] la registrazione delle statistiche e, al termine,
 *     pubblica la notifica [NotificationType.ONMDGameStatsDidChange].
 *
 * Evita la registrazione se [CGame.players] è vuota o se [GameStatsModelManager.alreadyRecordedGameStats]
 * rileva un duplicato.
 *
 * @param game Istanza di [CGame] appena completata.
 */
 internal suspend fun recordGameResultForStatsAndLeaderboards(game: CGame) {

    // The duplicate check guards all three steps below. A game that was already recorded never
    // moves the strength or the session counters a second time. An empty player list skips
    // everything.
    if (game.players.isNotEmpty() && !GameStatsModelManager.alreadyRecordedGameStats(game)) {

        // Update Sud player strength.

        PlayerStrengthUpdater.updateSouthPlayerStrengthIfNecessary(game)

        // Increment transient current app session stats

        ModCurrentAppExecutionTransientStatsCollector.recordGameCompleted(game)

        // Record the result on the server's leaderboards

        recordGameResultOnLeaderboards(game)

        // Log game result in stats and notify interested listeners

        GameStatsModelManager.recordedGameStats(game) {
            // Posted from the completion callback, so listeners are told only once the recording
            // has finished.
            NotificationCenter.post(NotificationType.ONMDGameStatsDidChange)
        }
    }
}
