/*
 * Detail of a finished game, kept in the nullable CGameInfos.completedSubstatus.
 */
package com.telvezo.android.cards.gameengine.gamemodel

enum class CGameCompletedSubstatus {
    completedWithDrew
}
