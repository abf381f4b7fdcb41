/*
 * Queues a redraw of the small stocks only when that setting is on, a renderer is present, and a
 * game exists and is still in progress.
 */
package com.telvezo.android.cards.gui.game

import android.os.Handler
import android.os.Looper
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.hasSmallStocks

internal object ScheduleSmallStocksRender : () -> Unit {
    override fun invoke() {
        if (
            Settings.hasSmallStocks &&
            GameCardsRenderer.eventualGameCardsRenderer != null &&
            GameManager.eventualGame != null &&
            GameManager.game.infos.gameIsInProgress
        ) {
            // Posting to the main looper lets this be invoked from any thread, and the 10 ms delay
            // runs the redraw after the current message.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    // the renderer is looked up again, it may be gone by the time this runs
                    GameCardsRenderer.eventualGameCardsRenderer?.renderSmallStocks(GameManager.game)
                },
                10L
            )
        }
    }
}
