/*
 * Online or offline play; each case carries the server's name for its mode.
 */
package com.telvezo.android.cards.gameengine.gamemodel

enum class CGameMode(val onmadeserverGameMode: String) {
    online("online"),
    offline("offline")
}
