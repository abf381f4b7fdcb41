/*
 * Retrofit interface that records a player's game result and loads the leaderboard of the current
 * game.
 */
package com.telvezo.android.cards.cardsserverapi

import com.telvezo.android.cards.cardsserverapi.dto.ServerResultDto
import com.telvezo.android.cards.cardsserverapi.dto.leaderboards.LeaderboardDto
import com.telvezo.android.cards.utils.CurrGame
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The players' results and the leaderboard made of them. */
interface LeaderboardsAPI {
    /**
     * Form-encoded POST; multiplier defaults to 1, so a call that leaves it out records the result
     * at normal weight.
     */
    @FormUrlEncoded
    @POST("leaderboards/result")
    suspend fun recordGameResult(
        @Field("gameIdentifier") gameIdentifier: String = CurrGame.gameID(),
        @Field("playerID") playerID: String,
        @Field("result") result: String,
        /** 2 while the x2 premium holds: a win then counts double. */
        @Field("multiplier") multiplier: Int = 1
    ): Response<ServerResultDto>

    /**
     * A GET with the player's ID as a query parameter; it answers a LeaderboardDto for the game
     * identifier.
     */
    @GET("leaderboards")
    suspend fun loadLeaderboard(
        @Query("gameIdentifier") gameIdentifier: String = CurrGame.gameID(),
        @Query("playerID") playerID: String
    ): Response<LeaderboardDto>
}
