/*
 * Fetches a leaderboard of players near the device. It picks the freshest last known location
 * among the enabled providers and passes its coordinates to the geo leaderboard service, reusing
 * the parent's toolbar, list and loading path. When no location is known it shows a toast and
 * leaves the list empty.
 */
package com.telvezo.android.cards.gui.geoleaderboards

import android.annotation.SuppressLint
import android.location.LocationManager
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.telvezo.android.cards.R
import com.telvezo.android.cards.gui.leaderboards.LeaderboardsItemFragment
import com.telvezo.android.cards.gui.leaderboards.loadLeaderboardInto
import com.telvezo.android.cards.startupmanager.modules.ModCardsServer
import com.telvezo.android.cards.startupmanager.modules.ModLoginPlayerOnTelvezoServer
import com.telvezo.android.cards.utils.localized

/**
 * The location-based leaderboards: the players near the device's last known position. Opened once
 * the location permission is granted.
 */
class GeoLeaderboardsFragment : LeaderboardsItemFragment() {

    override val title: Int = R.string.screens_geoleaderboards

    /**
     * Lint flags getLastKnownLocation when no permission check precedes it, and this method makes
     * none.
     */
    @SuppressLint("MissingPermission")
    override fun load(list: RecyclerView) {
        val locationManager = requireContext().getSystemService(LocationManager::class.java)!!
        // Each enabled provider may hold its own cached fix, and providers without one drop out
        // through mapNotNull. maxByOrNull on time keeps the newest, so a fix at time 2000 wins
        // over one at 1500.
        val location = locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (location == null) {
            Toast.makeText(requireContext(), localized(R.string.geoleaderboards_location_unknown), Toast.LENGTH_SHORT).show()
            return
        }
        loadLeaderboardInto(list) {
            ModCardsServer.geoLeaderboardService.loadGeoLeaderboard(playerID = ModLoginPlayerOnTelvezoServer.getPlayerID(), latitude = location.latitude, longitude = location.longitude)
        }
    }
}
