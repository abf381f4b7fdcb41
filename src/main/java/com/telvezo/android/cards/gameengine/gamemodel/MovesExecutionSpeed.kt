/*
 * Speeds at which the moves of a turn can be played out.
 */
package com.telvezo.android.cards.gameengine.gamemodel

enum class MovesExecutionSpeed {
    veryslow, slow, normal, fast
}
