package com.telvezo.android.cards.cardsserverapi

import com.telvezo.android.cards.cardsserverapi.dto.ServerResultDto
import com.telvezo.android.cards.cardsserverapi.dto.inviteableplayers.InviteablePlayersResponseDto
import com.telvezo.android.cards.cardsserverapi.dto.onlinematch2.OnlineMatch2PingDto
import com.telvezo.android.cards.cardsserverapi.dto.onlinematch2.OnlineMatch2ResponseDto
import com.telvezo.android.cards.cardsserverapi.dto.onlinematch2.OnlineMatches2ResponseDto
import com.telvezo.android.cards.utils.CurrGame
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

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
    suspend fun createNewMatchWithInvitees(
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

    /** The player's matches of that type in matching, playing or suspended status. */
    @FormUrlEncoded
    @POST("onlinematch2/list")
    suspend fun loadMatches(
        @Field("gameIdentifier") gameIdentifier: String = CurrGame.gameID(),
        @Field("playerID") playerID: String,
        @Field("lgameType") lgameType: String
    ): Response<OnlineMatches2ResponseDto>

    /** Tells the server the player is still there; it answers whose move it awaits, or that the player was expelled. */
    @FormUrlEncoded
    @POST("onlinematch2/ping")
    suspend fun ping(
        @Field("gameIdentifier") gameIdentifier: String = CurrGame.gameID(),
        @Field("playerID") playerID: String,
        @Field("remoteMatchID") remoteMatchID: String
    ): Response<OnlineMatch2PingDto>

    /**
     * A step of the player in a match: accept, refuse, cancel, delete, abandon, complete,
     * fillwithautomas, refreshmatchingtime, proposesuspension, acceptsuspension, refusesuspension,
     * askresume or refuseresume.
     */
    @FormUrlEncoded
    @POST("onlinematch2/{action}")
    suspend fun matchAction(
        @Path("action") action: String,
        @Field("gameIdentifier") gameIdentifier: String = CurrGame.gameID(),
        @Field("playerID") playerID: String,
        @Field("remoteMatchID") remoteMatchID: String,
        @Field("vendorID") vendorID: String
    ): Response<ServerResultDto>

    /** One page of the players the inviter can invite, those whose alias contains searchAliasFor; recentlyInGameOnly keeps those available now. */
    @FormUrlEncoded
    @POST("onlinematch2/inviteableplayers")
    suspend fun inviteablePlayers(
        @Field("gameIdentifier") gameIdentifier: String = CurrGame.gameID(),
        @Field("inviterPlayerID") inviterPlayerID: String,
        @Field("searchAliasFor") searchAliasFor: String?,
        @Field("recentlyInGameOnly") recentlyInGameOnly: Boolean,
        @Field("pageNumber") pageNumber: Int
    ): Response<InviteablePlayersResponseDto>

    /** One page of the players the inviter played online with, as inviteablePlayers. */
    @FormUrlEncoded
    @POST("onlinematch2/recentopponents")
    suspend fun recentOpponents(
        @Field("gameIdentifier") gameIdentifier: String = CurrGame.gameID(),
        @Field("inviterPlayerID") inviterPlayerID: String,
        @Field("searchAliasFor") searchAliasFor: String?,
        @Field("pageNumber") pageNumber: Int
    ): Response<InviteablePlayersResponseDto>
}
