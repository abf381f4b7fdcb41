/*
 * Builds a single HTTP stack for the cards server and exposes one Retrofit service proxy per
 * server API as properties of a startup-managed singleton. setup creates an OkHttp client with
 * fixed timeouts and a Retrofit instance aimed at ModConstants.telvezoServer. It assigns all eight
 * service properties from that Retrofit instance, then reports the module ready. Reading a
 * property before setup has run throws UninitializedPropertyAccessException. The module never
 * reloads and ignores ancestor events.
 */
package com.telvezo.android.cards.startupmanager.modules

import com.telvezo.android.cards.cardsserverapi.ContactSupportAPI
import com.telvezo.android.cards.cardsserverapi.DeeplinksAPI
import com.telvezo.android.cards.cardsserverapi.GeoLeaderboardsAPI
import com.telvezo.android.cards.cardsserverapi.LeaderboardsAPI
import com.telvezo.android.cards.cardsserverapi.MessagesAPI
import com.telvezo.android.cards.cardsserverapi.OnlineMatch2API
import com.telvezo.android.cards.cardsserverapi.PlayerAPI
import com.telvezo.android.cards.cardsserverapi.TokenAndRemoteSettingsAPI
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

object ModCardsServer : StartupModule {
    const val name = "ModCardsServer"
    private val DEBUG_TAG: String
        get() = "ModCardsServer"

    /**
     * @property deeplinkService DeeplinksAPI
     * @property geoLeaderboardService GeoLeaderboardsAPI
     * @property leaderboardsService LeaderboardsAPI
     * @property messagesService MessagesAPI
     * @property onlineMatch2Service OnlineMatch2API
     * @property playerService PlayerAPI
     * @property tokenAndRemoteSettingsService TokenAndRemoteSettingsAPI
     * @property contactSupportService ContactSupportAPI
     */
    lateinit var deeplinkService : DeeplinksAPI
    lateinit var geoLeaderboardService : GeoLeaderboardsAPI
    lateinit var leaderboardsService : LeaderboardsAPI
    lateinit var messagesService : MessagesAPI
    lateinit var onlineMatch2Service : OnlineMatch2API
    lateinit var playerService : PlayerAPI
    lateinit var tokenAndRemoteSettingsService : TokenAndRemoteSettingsAPI
    lateinit var contactSupportService : ContactSupportAPI

    override fun name(): String {
        return name
    }

    /**
     * ModConstants must be ready first because setup reads telvezoServer from it as the base URL.
     */
    override fun dependsOnModules(): List<String> {
        return listOf(
            "ModConstants",
            "ModFirebase")
    }

    override fun setup(mode: SetupMode) {
        // Connect allows 100 s, reads 90 s, writes 30 s, and each limit applies per operation, not
        // to the whole call.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        // Retrofit rejects a base URL that does not end in "/", so setup throws if telvezoServer
        // lacks it.
        val retrofit = Retrofit.Builder()
            .baseUrl(ModConstants.telvezoServer)
            .client(okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

        // Every proxy shares the one OkHttp client, so all APIs use the same connection pool and
        // timeouts.
        deeplinkService = retrofit.create(DeeplinksAPI::class.java)
        geoLeaderboardService = retrofit.create(GeoLeaderboardsAPI::class.java)
        leaderboardsService = retrofit.create(LeaderboardsAPI::class.java)
        messagesService = retrofit.create(MessagesAPI::class.java)
        onlineMatch2Service = retrofit.create(OnlineMatch2API::class.java)
        playerService = retrofit.create(PlayerAPI::class.java)
        tokenAndRemoteSettingsService = retrofit.create(TokenAndRemoteSettingsAPI::class.java)
        contactSupportService = retrofit.create(ContactSupportAPI::class.java)

        // Readiness is announced only after every property is assigned, so dependents never see an
        // uninitialized service.
        notifyModuleReady(this)
    }

    override fun ancestorNotReady(ancestor: StartupModule) {
    }

    override fun ancestorReady(ancestor: StartupModule) {
    }

    /**
     * Returning false here and null below means setup runs once per process.
     */
    override fun reloadWhenApplicationWillEnterForeground(): Boolean {
        return false
    }

    override fun reloadsPeriodicallyAfterTimeout(): Long? {
        return null
    }

    override fun willCallNotifyModuleNotReady() {
    }

    override fun willCallNotifyModuleReady() {
    }

}
