/*
 * Runs after the start-of-game interstitial and, depending on the fragment's lifecycle state,
 * either calls a recovery routine or starts the offline game.
 */
package com.telvezo.android.cards.gui.menu

import android.util.Log

import androidx.lifecycle.Lifecycle

internal class SingleGameAfterInterstitialAction(
    private val fragment: MainMenuFragment
) : () -> Unit {
    override fun invoke() {
        val state: Lifecycle.State? = fragment.lifecycle.currentState
        // CREATED means stopped or not yet started; any other state, null included, starts the
        // game.
        when (state) {
            Lifecycle.State.CREATED -> fragment.patchPerQuandoGiocatoreEsceDalGiocoMentreEVisibileSulloSchermoAdDiInizioPartitaEQuandoRientraIlGiocoEInUnoStatoStrampalato()
            else -> {
                Log.d("MainMenuFragment", "lifecycle.currentState=${MainMenuFragment.eventualMainMenuFragment?.lifecycle?.currentState}")
                fragment.startSingleOfflineGame()
            }
        }
    }
}
