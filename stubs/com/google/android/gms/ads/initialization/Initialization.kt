// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): the
// initialization listener and status.
package com.google.android.gms.ads.initialization

class InitializationStatus internal constructor()

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
