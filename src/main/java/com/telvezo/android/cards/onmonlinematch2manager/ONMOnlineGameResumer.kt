/*
 * Resumes an online match: it registers itself as a game observer, stores the success callback,
 * then asks GameManager to attach to the remote match. The first game-change event unregisters it
 * and posts success to the main thread, while an attach failure unregisters it and calls the
 * failure callback. Only one success callback is stored, so a second resume before the first
 * finishes replaces it.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import android.os.Handler
import android.os.Looper
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameObserver
import com.telvezo.android.cards.gameengine.gamemodel.startObservingEventualGameChanges
import com.telvezo.android.cards.gameengine.gamemodel.stopObservingEventualGameChanges
import com.telvezo.android.cards.utils.ologOnlineGame

/**
 * object to manage resuming an online game from a remote game match ID
 */
object ONMOnlineGameResumer : CGameObserver {

    //MEMBERS
    private var _successCompletion: (() -> Unit) = {}


    //ACCESSORS
    fun resumeOnlineGameMatch(remoteMatchID: String, successCompletion: () -> Unit, failureCompletion: () -> Unit) {
        // Observing starts before the attach, so a change raised during the attach is not missed.
        startObservingEventualGameChanges(this)

        _successCompletion = successCompletion

        // The attach success callback is empty; success is reported only through
        // eventualGameDidChange.
        GameManager.attachToExistingOnlineGame(remoteMatchID, {}, {
            stopObservingEventualGameChanges(observer = this)
            failureCompletion()
        })
    }

    //CGameObserver PROTOCOL IMPLEMENTATION
    override fun uniqueName(): String {
        return "ONMOnlineGameResumer"
    }

    override fun eventualGameDidChange(caller: String) {
        ologOnlineGame("ONMOnlineGameResumer.eventualGameDidChange from caller=$caller")
        // Unregistering on the first change keeps later changes from running the success callback
        // again.
        stopObservingEventualGameChanges(observer = this)

        // Posted to the main looper, so the callback runs on the UI thread whichever thread
        // reported the change.
        Handler(Looper.getMainLooper()).post {
            _successCompletion()
        }
    }
}
