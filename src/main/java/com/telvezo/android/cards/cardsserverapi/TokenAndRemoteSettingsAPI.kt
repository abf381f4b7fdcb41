/*
 * Retrofit interface that loads a token together with the remote settings for a Firebase vendor
 * identifier and a game.
 */
package com.telvezo.android.cards.cardsserverapi

import com.telvezo.android.cards.cardsserverapi.dto.remotesettings.TokenAndRemoteSettingsDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface TokenAndRemoteSettingsAPI {
    /**
     * Unlike the other calls here, gameIdentifier has no default and must be passed.
     */
    @GET("tokenandremotesettings")
    suspend fun loadTokenAndRemoteSettings(
        @Query("firebaseVendorIdentifier") firebaseVendorIdentifier: String,
        @Query("gameIdentifier") gameIdentifier: String
    ): Response<TokenAndRemoteSettingsDto>
}
