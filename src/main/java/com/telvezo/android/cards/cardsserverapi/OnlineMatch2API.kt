package com.telvezo.android.cards.cardsserverapi

import com.telvezo.android.cards.cardsserverapi.dto.ServerResultDto
import com.telvezo.android.cards.cardsserverapi.dto.onlinematch2.OnlineMatch2ResponseDto
import com.telvezo.android.cards.utils.CurrGame
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Online matches on the cards server. The leading gameIdentifier keeps its default at every call. */
interface OnlineMatch2API {
    @FormUrlEncoded
    @POST("onlinematch2/createorattach")
    suspend fun createOrAttachToNewMatch(
        @Field("gameIdentifier") gameIdentifier: String = CurrGame.gameID(),
        @Field("playerID") playerID: String,
        @Field("isAutoma") isAutoma: Boolean,
        @Field("alias") alias: String,
        @Field("lgameType") lgameType: String,
        @Field("playersCount") playersCount: Int,
        @Field("vendorID") vendorID: String
    ): Response<OnlineMatch2ResponseDto>

    @FormUrlEncoded
    @POST("onlinematch2/createwithinvitees")
    suspend fun createNewMatchWithInitees(
        @Field("gameIdentifier") gameIdentifier: String = CurrGame.gameID(),
        @Field("playerID") playerID: String,
        @Field("lgameType") lgameType: String,
        @Field("vendorID") vendorID: String,
        @Field("invitees") invitees: String,
        @Field("playersCount") playersCount: Int
    ): Response<OnlineMatch2ResponseDto>

    @FormUrlEncoded
    @POST("onlinematch2/resumesuspended")
    suspend fun resumeSuspendedGameOnline(
        @Field("gameIdentifier") gameIdentifier: String = CurrGame.gameID(),
        @Field("playerID") playerID: String,
        @Field("remoteMatchID") remoteMatchID: String,
        @Field("vendorID") vendorID: String
    ): Response<ServerResultDto>

    @FormUrlEncoded
    @POST("onlinematch2/notifyavailability")
    suspend fun notifyAvailabilityOnServer(
        @Field("vendorID") vendorID: String,
        @Field("playerID") playerID: String,
        @Field("fcmToken") fcmToken: String
    ): Response<ServerResultDto>

    @FormUrlEncoded
    @POST("onlinematch2/notifynonavailability")
    suspend fun notifyNonAvailabilityOnServer(
        @Field("vendorID") vendorID: String
    ): Response<ServerResultDto>
}
