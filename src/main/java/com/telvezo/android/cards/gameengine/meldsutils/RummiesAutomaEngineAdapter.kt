package com.telvezo.android.cards.gameengine.meldsutils

import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.rummiesautomaengine.datamodel.EPlayerStrength
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AdmittedMeldsConfiguration
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AdversairesOpeningStatus
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.AutomaticMovesGenerator
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorData
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.PlayerOpeningStatus

/**
 * Base of the per-game automatic players: one adapter computes one turn of the current player and
 * delivers its moves, at most once and never after cancel().
 */
abstract class RummiesAutomaEngineAdapter {
    protected var cancelled = false
        private set

    /** The generator of the flow being run; each flow replaces it. */
    protected var movesGenerator: AutomaticMovesGenerator? = null

    abstract fun generaMosseDaEffettuare(completion: (List<CPlayerMove>) -> Unit)

    fun cancel() {
        cancelled = true
    }

    /** Turns the engine moves of selected into player moves and gives them to completion. */
    protected fun executeSelectedMoves(selected: GeneratorData, completion: (List<CPlayerMove>) -> Unit) {
        TODO("automa")
    }

    protected fun currentPlayerStrength(): EPlayerStrength = TODO("automa")

    protected fun adversairesOpeningStatus(): AdversairesOpeningStatus = TODO("automa")

    protected fun playerOpeningStatus(): PlayerOpeningStatus = TODO("automa")

    /** true ascending, false descending, null either. */
    protected fun sequenceOrientationAscendingElseDescendingOrFreeIfOptional(): Boolean? = TODO("automa")

    protected val theGameSeemsStalledIncreaseOpponentStrength: Boolean
        get() = TODO("automa")

    companion object {
        fun buildAdmittedMeldsConfiguration(): AdmittedMeldsConfiguration = TODO("automa")
    }
}
