// Stand-in for Firebase Crashlytics KTX (com.google.firebase:firebase-crashlytics-ktx): the
// Firebase.crashlytics entry point.
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
