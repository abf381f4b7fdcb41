package com.telvezo.android.cards.gameengine.gamemodel

/** Told about every change of GameManager's eventual game. */
interface CGameObserver {
    fun uniqueName(): String
    fun eventualGameDidChange(caller: String)
}

internal val eventualGameObservers = mutableListOf<CGameObserver>()

/** The observer takes the place of any with the same unique name, such as a screen shown again. */
fun startObservingEventualGameChanges(observer: CGameObserver) {
    eventualGameObservers.removeAll { it.uniqueName() == observer.uniqueName() }
    eventualGameObservers.add(observer)
}

fun stopObservingEventualGameChanges(observer: CGameObserver) {
    eventualGameObservers.removeAll { it.uniqueName() == observer.uniqueName() }
}
