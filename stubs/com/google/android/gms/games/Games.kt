// Stand-in for Google Play Games services v1 (com.google.android.gms:play-services-games): Games,
// GamesClient, PlayersClient and Player, with only the members the app calls. The current player
// is the signed-in account's.
package com.google.android.gms.games

import android.content.Context
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Games {
    fun getGamesClient(context: Context, account: GoogleSignInAccount): GamesClient = GamesClient()

    fun getPlayersClient(context: Context, account: GoogleSignInAccount): PlayersClient = PlayersClient(account)
}

class GamesClient internal constructor() {
    fun setViewForPopups(view: View): Task<Void?> = Tasks.forResult(null)

    fun setGravityForPopups(gravity: Int): Task<Void?> = Tasks.forResult(null)
}

class PlayersClient internal constructor(private val account: GoogleSignInAccount) {
    fun getCurrentPlayer(): Task<Player> = Tasks.forResult(Player(account.displayName ?: account.id ?: ""))
}

class Player internal constructor(val displayName: String)
