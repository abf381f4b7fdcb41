package com.telvezo.android.cards.utils.notificationcenter

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.telvezo.android.cards.App

/**
 * In-process broadcast bus. Observers receive an intent whose action is the type's name and whose
 * extras are the posted userInfo strings; delivery is asynchronous, on the main thread.
 */
object NotificationCenter {
    private val manager: LocalBroadcastManager
        get() = LocalBroadcastManager.getInstance(App.context)

    fun addObserver(type: NotificationType, observer: BroadcastReceiver) {
        manager.registerReceiver(observer, IntentFilter(type.name))
    }

    fun removeObserver(observer: BroadcastReceiver?) {
        if (observer != null) manager.unregisterReceiver(observer)
    }

    fun post(type: NotificationType, userInfo: Map<String, String> = emptyMap()) {
        val intent = Intent(type.name)
        userInfo.forEach { (key, value) -> intent.putExtra(key, value) }
        manager.sendBroadcast(intent)
    }
}
