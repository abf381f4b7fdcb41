/*
 * Retrofit interface on the support/game path: a POST uploads a game with device and match
 * details, and a GET loads one back by its support request ID.
 */
package com.telvezo.android.cards.cardsserverapi

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ContactSupportAPI {
    /**
     * As a suspend function returning Response, a non-2xx answer comes back as the Response rather
     * than throwing; the body is read as plain text.
     */
    @GET("support/game")
    suspend fun loadGameFromSupport(@Query("supportRequestID") supportRequestID: String): Response<String>

    /** Every argument is positional at the call; contactEmail is sent as null there, and a null field is left out. */
    @FormUrlEncoded
    @POST("support/game")
    suspend fun writeGameToSupport(
        @Field("uuid") uuid: String,
        @Field("notes") notes: String,
        @Field("contactEmail") contactEmail: String?,
        @Field("matchID") matchID: String,
        @Field("playerID") playerID: String,
        @Field("deviceModel") deviceModel: String,
        @Field("deviceBrand") deviceBrand: String,
        @Field("gameMode") gameMode: String,
        @Field("gameType") gameType: String,
        @Field("systemName") systemName: String,
        @Field("systemVersion") systemVersion: String,
        @Field("cardsVersion") cardsVersion: String,
        @Field("anonymous") anonymous: String,
        @Field("data") data: String
    ): Response<String>
}
