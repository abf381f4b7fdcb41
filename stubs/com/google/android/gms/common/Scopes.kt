// Stand-in for Google Play services base (com.google.android.gms.common.Scopes): the scope names the app asks for.
package com.google.android.gms.common

object Scopes {
    const val GAMES_LITE = "https://www.googleapis.com/auth/games_lite"
}
