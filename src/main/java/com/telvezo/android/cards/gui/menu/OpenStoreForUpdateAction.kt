/*
 * Callback that hands off to ModAppUpdater so it opens the Google Play Store for updating.
 */
package com.telvezo.android.cards.gui.menu

import com.telvezo.android.cards.startupmanager.modules.ModAppUpdater

internal object OpenStoreForUpdateAction : () -> Unit {
    override fun invoke() {
        ModAppUpdater.openGooglePlayStoreForUpdate()
    }
}
