package com.telvezo.android.cards.cardsserverapi.dto.remotesettings

data class TokenAndRemoteSettingsDto(val success: Boolean, val gameConfig: GameConfigDto)

data class GameConfigDto(val remotesettings: List<RemoteSettingDto>)

/** One remote setting; key is the name of the setting in Settings.settingsItems. */
data class RemoteSettingDto(val key: String, val value: String)
