/*
 * Lifecycle state of a game; only playing counts as in progress.
 */
package com.telvezo.android.cards.gameengine.gamemodel

enum class CGameStatus {
    unknown, playing, suspended, completed, interrupting, destroying
}
