/*
 * Wraps a failure completion: refreshes the game manager's common Crashlytics keys first, then
 * runs the completion.
 */
package com.telvezo.android.cards.gameengine

internal class StartGameOnlineFailureAction(private val failureCompletion: () -> Unit) : () -> Unit {

    override operator fun invoke() {

        GameManager.updateUsefulCommonCrashlyticsKeys()
        failureCompletion()
    }
}
