/*
 * Decides which promotion and ad steps run after a game ends, and passes the caller's continuation
 * then to every path. Setup only reports readiness. A debug constant, the continuous-play setting
 * or a missing game skip all steps. A game that is being abandoned or no longer observed gets an
 * app promotion, followed by either an interstitial ad or a second promotion and a rewarded ad,
 * while any other completed game gets only the promotion. Declining any step goes straight to
 * then.
 */
package com.telvezo.android.cards.startupmanager.modules

import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import com.telvezo.android.cards.startupmanager.modules.postgametermination.PostGameTerminationPromoteNotInstalledTelvezoApps
import com.telvezo.android.cards.startupmanager.modules.postgametermination.PostGameTerminationShowInterstitialAdAction
import com.telvezo.android.cards.startupmanager.modules.postgametermination.PostGameTerminationShowRewardedAdAction
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.forceContinuosPlayAgainAndPlayNextGame
import com.telvezo.android.cards.startupmanager.modules.settings.model.loserCanReenterWithPenalty

object ModPostGameTermination : StartupModule {

    const val name = "ModPostGameTermination"

    private val DEBUG_TAG: String
        get() = name
    override fun name(): String = name

    override fun setup(mode: SetupMode) {
        ModPostGameTermination.notifyModuleReady()
    }

    override fun dependsOnModules(): List<String> = listOf(
        ModReachability.name,
        ModAdvertisements.name,
        ModConstants.name
    )

    /**
     * Omitting the flag selects the single-promotion path.
     */
    fun executeIfNecessary(
        eventualCompletedGame: CGame?,
        abandoningOrStoppingToObserveGameInProgress: Boolean = false,
        then: () -> Unit
    ) {

        // Each early exit calls then right away without showing anything.
        if (ModConstants.debugTurnOffAllPostGameTerminationActions) {
            then()
            return
        }

        if (Settings.forceContinuosPlayAgainAndPlayNextGame) {
            then()
            return
        }

        if (eventualCompletedGame == null) {
            then()
            return
        }

        if (abandoningOrStoppingToObserveGameInProgress) {
            // Declining the first promotion goes straight to then, while accepting it continues to
            // the ad choice below.
            PostGameTerminationPromoteNotInstalledTelvezoApps.executeIfNecessary(
                reason = "r",
                eventualCompletedGame = eventualCompletedGame,
                declineAdCompletion = then,
                acceptAdCompletion = {
                    if (!(eventualCompletedGame.infos.type == CGameType.score && eventualCompletedGame.eventualSouthPlayer?.eliminated ?: true && !Settings.loserCanReenterWithPenalty)) {
                        // This interstitial is shown unless the game is a score game whose south
                        // player is eliminated or absent and losers cannot re-enter with a
                        // penalty. For example, a score game with the south player eliminated and
                        // re-entry off skips this interstitial and takes the rewarded-ad chain,
                        // while the same game with re-entry allowed shows the interstitial.
                        PostGameTerminationShowInterstitialAdAction.executeIfNecessary(
                            reason = "x",
                            eventualCompletedGame = eventualCompletedGame,
                            declineAdCompletion = then,
                            acceptAdCompletion = then
                        )
                        // Ends the accept callback so the rewarded-ad chain below does not also
                        // run.
                        return@executeIfNecessary
                    }
                    PostGameTerminationPromoteNotInstalledTelvezoApps.executeIfNecessary(
                        reason = "y",
                        eventualCompletedGame = eventualCompletedGame,
                        declineAdCompletion = then,
                        acceptAdCompletion = {
                            PostGameTerminationShowRewardedAdAction.executeIfNecessary(
                                reason = "z",
                                eventualCompletedGame = eventualCompletedGame,
                                declineAdCompletion = then,
                                acceptAdCompletion = then
                            )
                        }
                    )
                }
            )
        } else {
            // A finished game that is not being abandoned only gets the promotion, and either
            // answer leads to then.
            PostGameTerminationPromoteNotInstalledTelvezoApps.executeIfNecessary(
                reason = "f",
                eventualCompletedGame = eventualCompletedGame,
                declineAdCompletion = then,
                acceptAdCompletion = then
            )
        }
    }

    override fun willCallNotifyModuleReady() {}
    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean {
        return false
    }

    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
