package com.telvezo.android.cards.startupmanager.modules.settings.model

import android.content.Context
import android.content.SharedPreferences
import com.telvezo.android.cards.App
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType

/**
 * The app's settings: one [SettingItem] per key (see SettingsTable.kt), each persisted in
 * SharedPreferences. The keys are read through the `Settings.<key>` extension properties.
 */
object Settings {

    val settingsItems: Map<String, SettingItem> = settingsTable.associateByTo(LinkedHashMap()) { it.key }

    internal val preferences: SharedPreferences
        get() = App.context.getSharedPreferences("Settings", Context.MODE_PRIVATE)

    fun getSettingsPanelSection(index: Int): SettingsModelSection = SettingsModel()[index]

    /** Restores the default of every setting shown in the settings panel. */
    fun resetToDefaultValues() {
        val editor = preferences.edit()
        settingsPanelSections.flatMap { it.items }.forEach { editor.remove(it.key) }
        editor.apply()
        NotificationCenter.post(NotificationType.ONMDSettingsUpdatedAfterInternalModelChange)
    }

    fun toMapForSupport(): Map<String, String> = settingsItems.mapValues { it.value.stringValue }
}

/**
 * One setting. Its type is the type of [defaultValue] (Boolean, Int, Long, Float or String);
 * [choices] lists the values offered by the settings panel, empty for switches.
 */
class SettingItem(val key: String, val defaultValue: Any, val choices: List<String> = emptyList()) {

    /** Name of the label's string resource. */
    val label: String get() = "settings_$key"

    val localizedLabel: String get() = localized(label)

    /**
     * The stored value, or the default. Assigned values are converted to the setting's type
     * (remote values may come as text); null or unreadable values leave the setting unchanged.
     */
    var value: Any?
        get() = with(Settings.preferences) {
            when (defaultValue) {
                is Boolean -> getBoolean(key, defaultValue)
                is Int -> getInt(key, defaultValue)
                is Long -> getLong(key, defaultValue)
                is Float -> getFloat(key, defaultValue)
                else -> getString(key, defaultValue.toString())
            }
        }
        set(newValue) {
            if (newValue == null) return
            val text = newValue.toString().trim()
            val number = (newValue as? Number)?.toDouble() ?: text.toDoubleOrNull()
            val editor = Settings.preferences.edit()
            when (defaultValue) {
                is Boolean -> editor.putBoolean(key, newValue as? Boolean ?: (text.equals("true", true) || number == 1.0))
                is Int -> editor.putInt(key, number?.toInt() ?: return)
                is Long -> editor.putLong(key, number?.toLong() ?: return)
                is Float -> editor.putFloat(key, number?.toFloat() ?: return)
                else -> editor.putString(key, text)
            }
            editor.apply()
        }

    val stringValue: String get() = value.toString()
}
