// Stand-in for the game's cards server (the REST server at ModConstants.telvezoServer): a small HTTP
// server on 127.0.0.1 answering the paths of the cardsserverapi interfaces from state it keeps in
// memory: remote settings, player logins and their tokens, the first button pressed at a first
// start-up, push tokens, leaderboard results per player (and where players asked for the nearby
// leaderboards), and the games sent to support. The online matches' paths are not answered (404).
package com.telvezo.android.cards.cardsserverstandin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.cos
import kotlin.math.sqrt

class CardsServerStandIn {
    /** Remote settings sent with every token request: setting name to value. */
    val remoteSettings = ConcurrentHashMap<String, String>()
    /** Logged-in players: player ID to alias. */
    val players = ConcurrentHashMap<String, String>()
    /** Firebase tokens handed out at login: token to player ID. */
    val firebaseTokens = ConcurrentHashMap<String, String>()
    /** First main-menu button pressed at a first start-up: vendor ID to button ID. */
    val firstStartupButtons = ConcurrentHashMap<String, String>()
    /** Devices that can be pushed to: vendor ID to (player ID, push token). */
    val pushTokens = ConcurrentHashMap<String, Pair<String, String>>()
    /** Games won and played, per player ID. */
    val results = ConcurrentHashMap<String, IntArray>()
    /** Last position (latitude, longitude) each player asked the nearby leaderboards from. */
    val positions = ConcurrentHashMap<String, Pair<Double, Double>>()
    /** Games sent to support: support ID (the uuid sent) to their fields. */
    val supportGames = ConcurrentHashMap<String, Map<String, String>>()

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The base URL to point ModConstants.telvezoServer at. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                exchange.use { answer(it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun start(): CardsServerStandIn = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val fields = parameters(exchange.requestURI.rawQuery) + parameters(exchange.requestBody.reader().readText())
        val body: Any? = when (exchange.requestURI.path) {
            "/tokenandremotesettings" ->
                mapOf("success" to true, "gameConfig" to mapOf("remotesettings" to remoteSettings.map { mapOf("key" to it.key, "value" to it.value) }))
            "/player/login" -> {
                val playerID = fields.getValue("playerID")
                players[playerID] = fields.getValue("alias")
                val token = UUID.randomUUID().toString()
                firebaseTokens[token] = playerID
                mapOf("success" to true, "firebaseJWT" to token)
            }
            "/player/firstbuttonatfirststartup" -> {
                firstStartupButtons.putIfAbsent(fields.getValue("vendorID"), fields.getValue("buttonID"))
                mapOf("success" to true)
            }
            "/onlinematch2/notifyavailability" -> {
                pushTokens[fields.getValue("vendorID")] = fields.getValue("playerID") to fields.getValue("fcmToken")
                mapOf("success" to true)
            }
            "/onlinematch2/notifynonavailability" -> {
                pushTokens.remove(fields.getValue("vendorID"))
                mapOf("success" to true)
            }
            "/leaderboards/result" -> {
                val playerID = fields.getValue("playerID")
                if (!players.containsKey(playerID)) null else {
                    val wonAndPlayed = results.getOrPut(playerID) { IntArray(2) }
                    synchronized(wonAndPlayed) {
                        if (fields["result"] == "won") wonAndPlayed[0]++
                        wonAndPlayed[1]++
                    }
                    mapOf("success" to true)
                }
            }
            "/leaderboards" -> leaderboard(results.keys)
            "/geoleaderboards" -> {
                val here = fields.getValue("latitude").toDouble() to fields.getValue("longitude").toDouble()
                positions[fields.getValue("playerID")] = here
                leaderboard(results.keys.filter { id -> positions[id]?.let { kilometres(it, here) <= NEARBY_KILOMETRES } == true })
            }
            "/support/game" ->
                if (exchange.requestMethod == "POST") {
                    supportGames[fields.getValue("uuid")] = fields
                    mapOf("success" to true, "supportRequestID" to fields.getValue("uuid"))
                } else {
                    supportGames[fields["supportRequestID"]]?.getValue("data")
                }
            else -> null
        }
        val bytes = (if (body is String) body else gson.toJson(body)).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body is String) "text/plain" else "application/json")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, if (body == null) -1 else bytes.size.toLong())
        if (body != null) exchange.responseBody.write(bytes)
    }

    /** Players ordered by games won, then by fewer games played; position 1 is the first. */
    private fun leaderboard(playerIDs: Collection<String>): Map<String, Any> {
        val ordered = playerIDs.map { it to results.getValue(it) }.sortedWith(compareBy({ -it.second[0] }, { it.second[1] }))
        return mapOf("success" to true, "entries" to ordered.mapIndexed { index, (playerID, wonAndPlayed) ->
            mapOf("position" to index + 1, "playerID" to playerID, "alias" to players.getValue(playerID), "score" to wonAndPlayed[0], "played" to wonAndPlayed[1])
        })
    }

    private fun parameters(text: String?): Map<String, String> =
        text.orEmpty().split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    /** Distance between two positions on an equirectangular projection of the earth. */
    private fun kilometres(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        val x = Math.toRadians(b.second - a.second) * cos(Math.toRadians((a.first + b.first) / 2))
        val y = Math.toRadians(b.first - a.first)
        return sqrt(x * x + y * y) * 6371
    }

    companion object {
        const val NEARBY_KILOMETRES = 50.0
    }
}
