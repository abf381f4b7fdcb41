/*
 * Success-path counterpart: updates common Crashlytics keys through the game manager before
 * running the given completion.
 */
package com.telvezo.android.cards.gameengine

internal class StartGameOnlineSuccessAction(private val successCompletion: () -> Unit) : () -> Unit {

    override operator fun invoke() {

        GameManager.updateUsefulCommonCrashlyticsKeys()
        successCompletion()
    }
}
