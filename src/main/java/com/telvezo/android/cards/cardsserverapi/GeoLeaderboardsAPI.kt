/*
 * Retrofit interface that loads a leaderboard for a player at a latitude and longitude.
 */
package com.telvezo.android.cards.cardsserverapi

import com.telvezo.android.cards.cardsserverapi.dto.leaderboards.LeaderboardDto
import com.telvezo.android.cards.utils.CurrGame
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/** The leaderboard of the players near the given position. */
interface GeoLeaderboardsAPI {
    /**
     * gameIdentifier comes first and has a default, so callers name the later arguments; the
     * default is evaluated again at each call.
     */
    @GET("geoleaderboards")
    suspend fun loadGeoLeaderboard(
        @Query("gameIdentifier") gameIdentifier: String = CurrGame.gameID(),
        @Query("playerID") playerID: String,
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double
    ): Response<LeaderboardDto>
}
