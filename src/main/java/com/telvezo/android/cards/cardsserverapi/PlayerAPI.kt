/*
 * Retrofit interface that logs the player in on the cards server and records which button was
 * pressed first at the first startup.
 */
package com.telvezo.android.cards.cardsserverapi

import com.telvezo.android.cards.cardsserverapi.dto.ServerResultDto
import com.telvezo.android.cards.cardsserverapi.dto.player.PlayerLoginDto
import com.telvezo.android.cards.utils.CurrGame
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The player on the cards server. */
interface PlayerAPI {
    /**
     * Form-encoded POST with the vendor ID, player ID and alias; gameIdentifier defaults to the
     * current game.
     */
    @FormUrlEncoded
    @POST("player/login")
    suspend fun login(
        @Field("gameIdentifier") gameIdentifier: String = CurrGame.gameID(),
        @Field("vendorID") vendorID: String,
        @Field("playerID") playerID: String,
        @Field("alias") alias: String
    ): Response<PlayerLoginDto>

    /**
     * Sends only the vendor and button IDs, with no player ID.
     */
    @FormUrlEncoded
    @POST("player/firstbuttonatfirststartup")
    suspend fun trackFirstButtonPressedAtFirstStartup(
        @Field("gameIdentifier") gameIdentifier: String = CurrGame.gameID(),
        @Field("vendorID") vendorID: String,
        @Field("buttonID") buttonID: String
    ): Response<ServerResultDto>
}
