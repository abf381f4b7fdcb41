package com.telvezo.android.cards.startupmanager.modules.gamestats

import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.LeaderboardAlert
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.startupmanager.modules.ModCardsServer
import com.telvezo.android.cards.startupmanager.modules.ModLoginPlayerOnTelvezoServer
import com.telvezo.android.cards.startupmanager.modules.postgametermination.PostGameTerminationShowRewardedAdAction
import com.telvezo.android.cards.utils.localized
import java.io.IOException

/**
 * Records the result of the south player of this device on the cards server's leaderboards, once
 * logged in there (a win while the x2 premium holds counts double), and tells the player with the
 * leaderboard-updated panel.
 */
internal suspend fun recordGameResultOnLeaderboards(game: CGame) {
    if (!ModLoginPlayerOnTelvezoServer.loginToTelvezoServerCompleted || !game.southPlayer.isHumanPlayerOnThisDevice()) return
    try {
        val response = ModCardsServer.leaderboardsService.recordGameResult(
            playerID = ModLoginPlayerOnTelvezoServer.getPlayerID(),
            result = GameStatsModelManager.getResult(game).name,
            multiplier = if (PostGameTerminationShowRewardedAdAction.isRewardedAdPremiumAssignedForToday()) 2 else 1
        )
        if (response.body()?.success == true) LeaderboardAlert.show(localized(R.string.leaderboards_updated), 3)
    } catch (e: IOException) {
        // Not recorded when the server cannot be reached.
    }
}
