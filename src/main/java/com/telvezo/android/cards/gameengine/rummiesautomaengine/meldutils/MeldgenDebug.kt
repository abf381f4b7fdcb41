package com.telvezo.android.cards.gameengine.rummiesautomaengine.meldutils

import android.util.Log
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.GeneratorData

private const val TAG = "meldgen"

fun meldgenDebugStart(message: String) {
    Log.d(TAG, "START $message")
}

fun meldgenDebugMessage(message: String) {
    Log.d(TAG, message)
}

fun meldgenDebugEnd(message: String) {
    Log.d(TAG, "END $message")
}

fun meldgenDebug(data: GeneratorData) {
    Log.d(TAG, "hand ${data.playerHand.cards.map { it.uid }}, moves ${data.generatedMoves.map { it.javaClass.simpleName }}")
}

fun meldgenDebug(results: List<GeneratorData>) {
    results.forEach { meldgenDebug(it) }
}

/** Logs the generator input (hand, stock size, pit and melds) under the name fileName, for debugging; no file is written. */
fun saveInputData(data: GeneratorData, fileName: String) {
    Log.d(TAG, "$fileName: hand ${data.playerHand.cards.map { it.uid }}, stock ${data.stock.cards.size}, pit ${data.pit.cards.map { it.uid }}, melds ${data.melds.map { it.cardsUIDS }}")
}
