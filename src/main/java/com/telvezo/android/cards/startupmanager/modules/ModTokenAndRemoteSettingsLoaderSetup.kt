package com.telvezo.android.cards.startupmanager.modules

import com.telvezo.android.cards.startupmanager.common.notifyModuleNotReady
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.utils.CurrGame
import com.telvezo.android.cards.utils.olog

/**
 * Carica token + remote settings dal server usando il vendor id Firebase.
 * Se la risposta non ha corpo o non è andata a buon fine, notifica NOT ready.
 * In caso di successo, applica le remote settings note e notifica READY.
 */
 internal suspend fun loadAndApplyTokenAndRemoteSettings() {

    // Carica token
    // Ricevi remote settings
    // Applica remote settings
    // Notifica i risultati

    val response = ModCardsServer.tokenAndRemoteSettingsService.loadTokenAndRemoteSettings(
        firebaseVendorIdentifier = ModFirebase.identifierForVendor,
        gameIdentifier = CurrGame.gameID()
    )

    // A missing body, whether from an HTTP error or an empty reply, marks the module not ready and
    // applies no remote settings at all.
    val dto = response.body()
    if (dto == null) {
        notifyModuleNotReady(ModTokenAndRemoteSettingsLoader)
        return
    }

    if (dto.success) {
         dto.gameConfig.remotesettings.forEach { item ->
            olog("${ModTokenAndRemoteSettingsLoader.DEBUG_TAG} key=${item.key} value=${item.value}")
            // Remote keys that have no entry in Settings.settingsItems are skipped, so an unknown
            // key never stops the remaining ones from being applied.
            val setting = Settings.settingsItems[item.key] ?: return@forEach
            setting.value=item.value
        }
       // Ready is notified only after every known key has been assigned.
       notifyModuleReady(ModTokenAndRemoteSettingsLoader)
    }
    else notifyModuleNotReady(ModTokenAndRemoteSettingsLoader)
}
