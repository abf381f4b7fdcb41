/*
 * Picks a rules-specific automa adapter once, at construction, from the current game variant, and
 * runs it to produce one turn of moves for a computer-controlled mover. The adapter hands its move
 * list to a callback. That callback re-posts the list to the main looper, and from there it goes
 * to GameManager.execute, tagged with this generator's name and the mover. cancel() sets a local
 * flag and also cancels the adapter, so work already queued on the main thread and work still
 * inside the adapter are both stopped.
 */
package com.telvezo.android.cards.gameengine.movesgenerators.local

import android.os.Handler
import android.os.Looper

import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.meldsutils.RummiesAutomaEngineAdapter
import com.telvezo.android.cards.gameengine.movesgenerators.MovesGenerator
import com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.brit.BurracoitaRummiesAutomaEngineAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.mach.MachiavelliRummiesAutomaEngineAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.pinn.PinnacolaRummiesAutomaEngineAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.rami.RaminoRummiesAutomaEngineAdapter
import com.telvezo.android.cards.gameengine.rummiesautomaengine.adapters.sc40.Scala40RummiesAutomaEngineAdapter
import com.telvezo.android.cards.utils.CurrGame
import com.telvezo.android.cards.utils.ologMovesExecutor
import com.telvezo.android.cards.utils.onmFatalError

class LocalAutomaMovesGenerator: MovesGenerator {
    /**
     * The cases are checked in order and the first match wins. An unknown variant is reported
     * through onmFatalError, whose result must fit the adapter type for this expression to
     * compile.
     */
    private var engineAdapter: RummiesAutomaEngineAdapter = when {
        CurrGame.isScala40() -> Scala40RummiesAutomaEngineAdapter()
        CurrGame.isRamino() -> RaminoRummiesAutomaEngineAdapter()
        CurrGame.isPinnacola() -> PinnacolaRummiesAutomaEngineAdapter()
        CurrGame.isMachiavelli() -> MachiavelliRummiesAutomaEngineAdapter()
        CurrGame.isBurracoItaliano() -> BurracoitaRummiesAutomaEngineAdapter()
        else -> onmFatalError("Unkown Engine Adapter")
    }
    /** Set by cancel(); moves of a cancelled turn that were already posted are dropped. */
    private var cancelled = false
    override fun execute(mover: String) {
        ologMovesExecutor("LocalAutomaMovesGenerator.execute")
        engineAdapter.generaMosseDaEffettuare {
            // A Handler on the main looper is made per completion, so GameManager.execute runs on
            // the main thread whichever thread the adapter calls back on.
            Handler(Looper.getMainLooper()).post {
                // The flag is read when the runnable runs, not when it is queued. The empty
                // trailing lambda ignores GameManager.execute's own completion.
                if (!cancelled) GameManager.execute("LocalAutomaMovesGenerator", mover, it) {}
            }
        }
    }

    /**
     * Forwards to the adapter, which checks its cancelled flag before selecting or executing
     * moves, and drops moves already posted to the main looper.
     */
    override fun cancel() {
        ologMovesExecutor("LocalAutomaMovesGenerator.cancel")
        cancelled = true
        engineAdapter.cancel()
    }
}
