package com.telvezo.android.cards.startupmanager.modules.settings.model

import com.telvezo.android.cards.utils.localized

/** The sections of the settings panel, in display order. */
class SettingsModel(private val sections: List<SettingsModelSection> = settingsPanelSections) {

    fun size(): Int = sections.size

    operator fun get(index: Int): SettingsModelSection = sections[index]
}

/** One section of the settings panel: its label (a string resource name) and its settings. */
class SettingsModelSection(val label: String, val items: List<SettingItem>) {

    val localizedLabel: String get() = localized(label)
}
