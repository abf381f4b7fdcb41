package com.telvezo.android.cards

import android.app.Application
import android.content.Context
import android.content.res.Configuration

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        private lateinit var appContext: Context

        /** The application context, set before any other code of the app runs. */
        val context: Context
            @JvmName("contextValue") get() = appContext

        fun getContext(): Context = appContext

        fun isInNightMode(): Boolean =
            (appContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }
}
