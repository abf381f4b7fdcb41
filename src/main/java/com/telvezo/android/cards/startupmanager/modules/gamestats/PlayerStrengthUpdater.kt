package com.telvezo.android.cards.startupmanager.modules.gamestats

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.southHumanPlayerConsecutiveWinsOrLossesCounter
import com.telvezo.android.cards.startupmanager.modules.settings.model.southHumanPlayerStrength
import kotlin.math.max
import kotlin.math.min

/**
 * Aggiorna la forza percepita del giocatore umano Sud in funzione dell'esito
 * di una partita.
 *
 * La forza viene mantenuta tra 0.1 e 1.0 dagli aggiornamenti.
 *
 * Le istruzioni vengono eseguite solo se il giocatore a Sud è umano su questo dispositivo
 * (verificato tramite [isHumanPlayerOnThisDevice]). L'esito della partita determina quali
 * parametri vengono modificati da [Settings] e la variazione di forza è proporzionale
 * al numero di vincite/sconfitte consecutive.
 */
 object PlayerStrengthUpdater {

    /**
     * Aggiorna la forza del giocatore Sud se necessario.
     *
     * - Se il giocatore Sud non è umano o l'esito non è vittoria, sconfitta o abbandono,
     *   non fa nulla.
     * - In caso di vittoria, incrementa il contatore di vittorie consecutive
     *   e la forza.
     * - In caso di sconfitta o abbandono, decrementa il contatore di vittorie consecutive
     *   e la forza.
     *
     * @param game Istanza di [CGame] appena completata.
     */
    fun updateSouthPlayerStrengthIfNecessary(game: CGame) {

        /** Which player was that ? **/
        if (!game.southPlayer.isHumanPlayerOnThisDevice()) return

        /** Did he win, lose or quit ? **/
        val result = GameStatsModelManager.getResult(game)

        // Any result other than won, lost or abandoned leaves both the counter and the strength
        // untouched.
        when (result) {

            /** Increase strength **/
            GameResultEncodedForTelvezoServer.won -> {
                // The counter must change before the strength, because the step reads the updated
                // counter. A first win after a losing streak resets to 1 and so uses the smallest
                // step.
                increaseSouthHumanPlayerConsecutiveWinsOrLossesCounter()
                increaseSouthHumanPlayerStrength()
            }

            /* Decrease strength  */
            GameResultEncodedForTelvezoServer.lost,
            GameResultEncodedForTelvezoServer.abandoned -> {
                // Same order as for a win: counter first, then strength. An abandoned game counts
                // exactly like a loss.
                decreaseSouthHumanPlayerConsecutiveWinsOrLossesCounter()
                decreaseSouthHumanPlayerStrength()
            }
            else -> {}
        }
    }

    /**
     * Incrementa il contatore consecutive vittorie o perdite.
     * Se il contatore è negativo (precedenza perdite), viene resettato a 1
     * (prima vittoria consecutiva). Se è zero o positivo, viene semplicemente
     * incrementato.
     */
    private fun increaseSouthHumanPlayerConsecutiveWinsOrLossesCounter() {

        // The sign carries the direction: positive counts consecutive wins, negative counts
        // consecutive losses. Zero counts as the win side, so a first win gives 1.
        if (Settings.southHumanPlayerConsecutiveWinsOrLossesCounter >= 0) {
            Settings.southHumanPlayerConsecutiveWinsOrLossesCounter =
                Settings.southHumanPlayerConsecutiveWinsOrLossesCounter + 1
        }
        else
            Settings.southHumanPlayerConsecutiveWinsOrLossesCounter = 1
    }

    /**
     * Decrementa il contatore consecutive vittorie o perdite.
     * Se il contatore è maggiore o uguale a zero (precedenza vittorie), viene resettato a -1
     * (prima sconfitta consecutiva). Se è negativo, viene semplicemente
     * decrementato.
     */
    private fun decreaseSouthHumanPlayerConsecutiveWinsOrLossesCounter() {

        // Any non-negative value, zero included, flips to -1, so a loss always ends a winning
        // streak.
        if (Settings.southHumanPlayerConsecutiveWinsOrLossesCounter < 0) {
            Settings.southHumanPlayerConsecutiveWinsOrLossesCounter =
                Settings.southHumanPlayerConsecutiveWinsOrLossesCounter - 1
        }
        else
            Settings.southHumanPlayerConsecutiveWinsOrLossesCounter = -1
    }

    /**
     * Aumenta la forza del giocatore Sud di un passo proporzionale alle
     * vittorie consecutive. Il valore è cappato a 1.0.
     */
    private fun increaseSouthHumanPlayerStrength() {

        // The cap applies only on a win. Example: 0.95 after a fourth straight win adds 0.07 to
        // give 1.02, which is clamped to 1.0.
        Settings.southHumanPlayerStrength = min(1.0,  (Settings.southHumanPlayerStrength + stepDependingOnConsecutiveWinsOrLosses()).toDouble()).toFloat()
    }

    /**
     * Diminuisce la forza del giocatore Sud di un passo proporzionale alle
     * sconfitte/abbandoni consecutive. Il valore è cappato a 0.1.
     */
    private fun decreaseSouthHumanPlayerStrength() {

        // The floor applies only on a loss. Example: 0.15 after a fifth straight loss subtracts
        // 0.1 to give 0.05, which is raised to 0.1.
        Settings.southHumanPlayerStrength = max(0.1,  (Settings.southHumanPlayerStrength - stepDependingOnConsecutiveWinsOrLosses()).toDouble()).toFloat()
    }

    /**
     * Calcola il passo di variazione della forza in base al numero di vittorie
     * o sconfitte consecutive correnti.
     *
     * Il passo cresce secondo la tabella:
     *   • Fino a 1 vittoria/sconfitta → +/- 0.01
     *   • 2 → +/- 0.03
     *   • 3 → +/- 0.05
     *   • 4 → +/- 0.07
     *   • 5+ → +/- 0.1
     *
     * @return Variazione di forza (sempre positiva).
     */
    private fun stepDependingOnConsecutiveWinsOrLosses(): Float {

        // Get absolute number of consecutive wins or losses

        val consecutiveWinsOrLosses: Int = Math.abs(Settings.southHumanPlayerConsecutiveWinsOrLossesCounter)

        return when {
            // This covers 0 and the ±1 that a streak reset produces, so a change of direction
            // always moves by 0.01.
            consecutiveWinsOrLosses<=1 -> 0.01f
            consecutiveWinsOrLosses==2 -> 0.03f
            consecutiveWinsOrLosses==3 -> 0.05f
            consecutiveWinsOrLosses==4 -> 0.07f
            else -> 0.1f
        }
    }
}
