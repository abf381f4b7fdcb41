package com.telvezo.android.cards.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.android.play.core.review.ReviewManagerFactory
import com.telvezo.android.cards.App
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.startupmanager.modules.ModCurrentAppExecutionTransientStatsCollector
import com.telvezo.android.cards.startupmanager.modules.ModReachability

object ReviewAsker {
    /**
     * It performs the review request to the google play api, after a delay of 2 seconds
     * @param eventualActivity The activity from which the review flow is launched. If null, the main activity is used
     */
    private fun requestForReview(eventualActivity: Activity? = null) {
        // The request runs on the main looper 2000 ms after the call, so the caller gets its
        // result before any flow starts.
        Handler(Looper.getMainLooper()).postDelayed({
            val manager = ReviewManagerFactory.create(App.context)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We got the ReviewInfo object
                    val reviewInfo = task.result
                    // The activity is resolved when the request completes, not when it was made.
                    // If none is available then, nothing is shown even though true was returned.
                    val objActivity = eventualActivity ?: MainActivity.eventualActivity
                        objActivity?.let {
                        val flow = manager.launchReviewFlow(it, reviewInfo)
                        flow.addOnCompleteListener { _ ->
                            // the outcome of the review flow is ignored
                        }
                    }
                }
            }
        }, 2000)
    }

    /**
     * Asks the user for a review of the app if forced, or if the network is reachable and the last completed game was won
     * @param force Indicates if the user has to be asked for a review regardless of the other conditions
     * @param eventualActivity The activity from which this method is called. This parameter is optional
     */
    fun askedForReviewIfNecessary(force: Boolean = false, eventualActivity: Activity? = null): Boolean {
        // With no activity available, no request is made and false is returned before force is
        // checked.
        if (eventualActivity == null && MainActivity.eventualActivity == null) { return false }
        // Force skips the reachability and last-game checks.
        if (force) {
            requestForReview(eventualActivity)
            return true
        }
        if (!ModReachability.isNetworkReachable()) {
            return false
        }
        if (!ModCurrentAppExecutionTransientStatsCollector.lastCompletedGameWasWon) {
            return false
        }
        requestForReview(eventualActivity)
        return true
    }
}
