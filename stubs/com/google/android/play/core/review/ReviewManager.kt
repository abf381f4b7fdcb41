// Stand-in for Play In-App Review (com.google.android.play:review): ReviewManagerFactory,
// ReviewManager and ReviewInfo, with only the members the app calls. The review flow succeeds and
// shows nothing.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object ReviewManagerFactory {
    fun create(context: Context): ReviewManager = ReviewManager()
}

class ReviewManager internal constructor() {
    fun requestReviewFlow(): Task<ReviewInfo> = Tasks.forResult(ReviewInfo())

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void?> = Tasks.forResult(null)
}

class ReviewInfo internal constructor()
