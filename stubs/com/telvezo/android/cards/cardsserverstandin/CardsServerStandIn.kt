// Stand-in for the game's cards server (the REST server at ModConstants.telvezoServer): a small HTTP
// server on 127.0.0.1 answering the paths of the cardsserverapi interfaces from state it keeps in
// memory: remote settings, player logins and their tokens, the first button pressed at a first
// start-up, push tokens, leaderboard results per player (and where players asked for the nearby
// leaderboards), the games sent to support, and the online matches: it seats players in them, fills
// empty seats with automas, keeps each player's matches, writes every match as the documents of the
// "onlmatches2" collection into the Firestore stand-in (<id>, <id>_players, <id>_commands), and sends
// the pushes (invitation, resume request, info message) to the players' devices through the
// messaging stand-in.
package com.telvezo.android.cards.cardsserverstandin

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.cos
import kotlin.random.Random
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
    /** Games won (a win sent with multiplier 2 counts twice) and played, per player ID. */
    val results = ConcurrentHashMap<String, IntArray>()
    /** Last position (latitude, longitude) each player asked the nearby leaderboards from. */
    val positions = ConcurrentHashMap<String, Pair<Double, Double>>()
    /** Games sent to support: support ID (the uuid sent) to their fields. */
    val supportGames = ConcurrentHashMap<String, Map<String, String>>()
    /** Online matches: remote match ID to match. */
    val matches = ConcurrentHashMap<String, OnlineMatch>()

    /** A seat of an online match; a seat still to be matched holds a MATCHING_ player ID. */
    class Seat(var playerID: String, var alias: String = "", var isAutoma: Boolean = false, val invited: Boolean = false) {
        var acceptedInvite = false
        var refusedInvite = false
        var askedToSuspend = false
        var suspended = false
        var refusedResume = false
        var lastPing = 0L
    }

    /** An online match; status is matching, playing, suspended, completed or deleted. */
    class OnlineMatch(val remoteMatchID: String, val gameType: String, val seats: List<Seat>, val invitesOnly: Boolean) {
        var status = "matching"
        val createdAtTimestamp = System.currentTimeMillis()
        var matchingStartTime = createdAtTimestamp
        val shuffleSeed = Random.nextLong()
        val dealerIndex = Random.nextInt(seats.size)
        val humans: List<Seat> get() = seats.filter { !it.isAutoma && !it.playerID.startsWith(MATCHING) }
    }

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
                        if (fields["result"] == "won") wonAndPlayed[0] += fields["multiplier"]?.toInt() ?: 1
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
            else -> if (exchange.requestURI.path.startsWith("/onlinematch2/")) onlineMatch(exchange.requestURI.path.removePrefix("/onlinematch2/"), fields) else null
        }
        val bytes = (if (body is String) body else gson.toJson(body)).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body is String) "text/plain" else "application/json")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, if (body == null) -1 else bytes.size.toLong())
        if (body != null) exchange.responseBody.write(bytes)
    }

    private fun onlineMatch(action: String, fields: Map<String, String>): Any? {
        val playerID = fields["playerID"]
        if (action == "createorattach" || action == "createwithinvitees") {
            val count = fields.getValue("playersCount").toInt()
            val gameType = fields.getValue("lgameType")
            val invitees = fields["invitees"]?.split("@").orEmpty()
            val match = synchronized(matches) {
                val open = matches.values.firstOrNull { m -> invitees.isEmpty() && !m.invitesOnly && m.status == "matching" && m.gameType == gameType &&
                    m.seats.size == count && m.seats.none { it.playerID == playerID } && m.seats.any { it.playerID.startsWith(MATCHING) } }
                open?.apply { seats.first { it.playerID.startsWith(MATCHING) }.apply { this.playerID = playerID!!; alias = fields["alias"] ?: players[playerID].orEmpty(); isAutoma = fields["isAutoma"] == "true" } }
                    ?: OnlineMatch(UUID.randomUUID().toString(), gameType, (0 until count).map { i ->
                        when {
                            i == 0 -> Seat(playerID!!, fields["alias"] ?: players[playerID].orEmpty(), fields["isAutoma"] == "true")
                            i <= invitees.size -> Seat(invitees[i - 1], players[invitees[i - 1]].orEmpty(), invited = true)
                            else -> Seat("$MATCHING$i")
                        }
                    }, invitees.isNotEmpty()).also { matches[it.remoteMatchID] = it }
            }
            if (match.seats.none { it.playerID.startsWith(MATCHING) || it.invited }) match.status = "playing"
            write(match, commands = true)
            invitees.forEach { push(it, mapOf("messageIdentifier" to "invite2", "remoteMatchID" to match.remoteMatchID, "gametype" to gameType,
                "inviterAlias" to match.seats[0].alias, "invitationsAcceptedTillTime" to (System.currentTimeMillis() + INVITATION_MILLIS).toString(),
                "inviteePlayerId" to it, "playersCount" to count.toString(), "localizedAlertTitleKey" to "YouReceivedAnInivtaionToPlayOnlineDoYouWantToSuspendCurrentGameThenAcceptTitle",
                "localizedAlertMessageKey" to "onlineGameInvitationMessage")) }
            return mapOf("success" to true, "onlmatch2" to dto(match))
        }
        if (action == "inviteableplayers" || action == "recentopponents") {
            val inviter = fields.getValue("inviterPlayerID")
            val opponents = matches.values.filter { m -> m.seats.any { it.playerID == inviter } }.flatMap { m -> m.seats.map { it.playerID } }.toSet()
            val found = players.filter { (id, alias) ->
                id != inviter && alias.contains(fields["searchAliasFor"].orEmpty(), ignoreCase = true) && when {
                    action == "recentopponents" -> id in opponents
                    fields["recentlyInGameOnly"] == "true" -> pushTokens.values.any { it.first == id }
                    else -> true
                }
            }.toSortedMap().entries.toList()
            val page = found.drop((fields.getValue("pageNumber").toInt() - 1) * PAGE_SIZE).take(PAGE_SIZE)
            return mapOf("success" to true, "players" to page.map { (id, alias) -> mapOf("playerId" to id, "censoredAlias" to alias, "status" to inviteableStatus(id)) })
        }
        if (action == "list") {
            return mapOf("success" to true, "onlmatches2" to matches.values.filter { m -> m.status in listOf("matching", "playing", "suspended") && m.gameType == fields["lgameType"] && m.seats.any { it.playerID == playerID } }
                .sortedBy { it.createdAtTimestamp }.map { dto(it) })
        }
        val match = matches[fields["remoteMatchID"]] ?: return mapOf("success" to false)
        synchronized(match) {
            val seat = match.seats.firstOrNull { it.playerID == playerID }
            if (seat == null && action != "ping") return mapOf("success" to false)
            when (action) {
                "ping" -> {
                    seat?.lastPing = System.currentTimeMillis()
                    return mapOf("success" to true, "expelled" to (seat == null), "waitingForPlayerIDtoPlay" to awaitedPlayerID(match))
                }
                "accept" -> seat!!.acceptedInvite = true
                "refuse" -> {
                    seat!!.refusedInvite = true
                    push(match.seats[0].playerID, mapOf("messageIdentifier" to "infomessage", "infoMessage" to "${seat.alias} refused your invitation.", "infoMessageUUID" to UUID.randomUUID().toString()))
                }
                "cancel" -> seat!!.apply { this.playerID = "$MATCHING${match.seats.indexOf(this)}"; alias = "" }
                "delete" -> match.status = "deleted"
                "complete" -> match.status = "completed"
                "abandon" -> seat!!.apply { this.playerID = "ABANDONED_$playerID"; isAutoma = true }
                "fillwithautomas" -> match.seats.filter { it.playerID.startsWith(MATCHING) || it.invited && !it.acceptedInvite }.forEach { it.playerID = "AUTOMA_${match.seats.indexOf(it)}"; it.alias = "Automa ${match.seats.indexOf(it)}"; it.isAutoma = true }
                "refreshmatchingtime" -> match.matchingStartTime = System.currentTimeMillis()
                "proposesuspension" -> match.seats.forEach { it.askedToSuspend = it !== seat; it.suspended = it === seat || it.isAutoma }
                "acceptsuspension" -> seat!!.suspended = true
                "refusesuspension" -> match.seats.forEach { it.askedToSuspend = false; it.suspended = false }
                "askresume" -> {
                    match.seats.forEach { it.suspended = it !== seat && !it.isAutoma; it.refusedResume = false }
                    match.seats.filter { it.suspended }.forEach { push(it.playerID, mapOf("messageIdentifier" to "resumesuspended", "remoteMatchID" to match.remoteMatchID,
                        "unsuspenderAlias" to seat!!.alias, "resumeFromSuspendAcceptedTillTime" to ((System.currentTimeMillis() + INVITATION_MILLIS) * 1000).toString(),
                        "suspendeePlayerId" to it.playerID, "localizedAlertTitleKey" to "YouReceivedAnInivtaionToResumeASuspendedOnlineGameDoYouWantToSuspendCurrentGameThenAcceptTitle",
                        "localizedAlertMessageKey" to "onlineGameResumeMessage")) }
                }
                "resumesuspended" -> seat!!.suspended = false
                "refuseresume" -> seat!!.refusedResume = true
                else -> return null
            }
            when {
                match.status == "deleted" || match.status == "completed" -> {}
                match.humans.isEmpty() -> match.status = "deleted"
                match.status == "matching" && match.seats.none { it.playerID.startsWith(MATCHING) || it.invited && !it.acceptedInvite } -> match.status = "playing"
                match.status == "playing" && match.seats.all { it.suspended } -> match.status = "suspended".also { match.seats.forEach { it.askedToSuspend = false } }
                match.status == "suspended" && match.seats.none { it.suspended } -> match.status = "playing"
            }
            write(match, commands = false)
        }
        return mapOf("success" to true)
    }

    private fun inviteableStatus(playerID: String): String {
        val seated = matches.values.filter { m -> m.seats.any { it.playerID == playerID } }.map { it.status }
        return when {
            "playing" in seated -> "inGamePlayingOnline"
            "matching" in seated -> "inGameMatching"
            pushTokens.values.any { it.first == playerID } -> "inGameNotPlaying"
            else -> "notInGame"
        }
    }

    /** The player after the one who sent the last command, or after the dealer before any. */
    private fun awaitedPlayerID(match: OnlineMatch): String {
        @Suppress("UNCHECKED_CAST")
        val commands = FirebaseFirestore.getInstance().read("$MATCHES/${match.remoteMatchID}_commands")?.get("commands") as List<Map<String, Any?>>?
        val last = (commands?.lastOrNull()?.get("playerIndex") as Number?)?.toInt() ?: match.dealerIndex
        return match.seats[(last + 1) % match.seats.size].playerID
    }

    private fun dto(match: OnlineMatch) = mapOf("remoteMatchID" to match.remoteMatchID, "status" to match.status, "gameType" to match.gameType,
        "createdAtTimestamp" to match.createdAtTimestamp, "partecipants" to match.seats.mapIndexed { i, seat -> mapOf("playerID" to seat.playerID, "index" to i, "alias" to seat.alias) })

    /** The match's documents in the Firestore stand-in, as the app reads them. */
    private fun write(match: OnlineMatch, commands: Boolean) {
        val store = FirebaseFirestore.getInstance()
        store.write("$MATCHES/${match.remoteMatchID}_players", mapOf("players" to match.seats.mapIndexed { i, seat ->
            mapOf("playerID" to seat.playerID, "alias" to seat.alias, "index" to i, "isAutoma" to seat.isAutoma, "invited" to seat.invited, "acceptedInvite" to seat.acceptedInvite,
                "refusedInvite" to seat.refusedInvite, "askedToSuspend" to seat.askedToSuspend, "suspended" to seat.suspended, "refusedResume" to seat.refusedResume)
        }), false)
        if (commands) store.write("$MATCHES/${match.remoteMatchID}_commands", mapOf("commands" to listOf<Any>()), false)
        store.write("$MATCHES/${match.remoteMatchID}", mapOf("remoteMatchID" to match.remoteMatchID, "gameType" to match.gameType, "status" to match.status,
            "playersCount" to match.seats.size, "shuffleSeed" to match.shuffleSeed.toString(), "dealerIndex" to match.dealerIndex), false)
    }

    /** Sends a data message to every device the player registered for pushes. */
    private fun push(playerID: String, data: Map<String, String>) {
        pushTokens.values.filter { it.first == playerID }.forEach {
            FirebaseMessaging.getInstance().deliver(it.second, data + ("telvezoMessageUUID" to UUID.randomUUID().toString()))
        }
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
        const val MATCHING = "MATCHING_"
        const val MATCHES = "onlmatches2"
        const val INVITATION_MILLIS = 60_000L
        const val PAGE_SIZE = 20
    }
}
