// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform):
// UserMessagingPlatform, ConsentInformation, ConsentForm and ConsentRequestParameters, with only
// the members the app calls. An info update succeeds and gives the status OBTAINED; the form is
// available, shows nothing and is dismissed at once. Callbacks run on the main looper.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UserMessagingPlatform {
    private val consentInformation = ConsentInformation()

    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    fun loadConsentForm(context: Context, successListener: OnConsentFormLoadSuccessListener, failureListener: OnConsentFormLoadFailureListener) {
        Handler(Looper.getMainLooper()).post { successListener.onConsentFormLoadSuccess(ConsentForm()) }
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(consentForm: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError)
    }
}

class ConsentInformation internal constructor() {
    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    /** UNKNOWN until an info update; a test may set it. */
    var consentStatus: Int = ConsentStatus.UNKNOWN

    /**
     * Always true here; in UMP a form may be unavailable.
     */
    fun isConsentFormAvailable(): Boolean = true

    /**
     * Unlike UMP, never calls failureListener and ignores params; an UNKNOWN status just becomes
     * OBTAINED.
     */
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        successListener: OnConsentInfoUpdateSuccessListener,
        failureListener: OnConsentInfoUpdateFailureListener
    ) {
        Handler(Looper.getMainLooper()).post {
            if (consentStatus == ConsentStatus.UNKNOWN) consentStatus = ConsentStatus.OBTAINED
            successListener.onConsentInfoUpdateSuccess()
        }
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }
}

class ConsentForm internal constructor() {
    /**
     * Shows nothing, unlike UMP's on-screen form: a dismissal with no error is posted at once.
     */
    fun show(activity: Activity, dismissedListener: OnConsentFormDismissedListener) {
        Handler(Looper.getMainLooper()).post { dismissedListener.onConsentFormDismissed(null) }
    }

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}

class FormError internal constructor(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor(val tagForUnderAgeOfConsent: Boolean) {
    class Builder {
        private var tagForUnderAgeOfConsent = false

        fun setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent: Boolean): Builder {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent
            return this
        }

        fun build(): ConsentRequestParameters = ConsentRequestParameters(tagForUnderAgeOfConsent)
    }
}
