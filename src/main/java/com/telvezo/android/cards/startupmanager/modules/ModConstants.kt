/*
 * Root start-up module: it depends on nothing and reports ready as soon as it is set up, so other
 * modules can list it as a dependency. Beyond that it holds the server base URL, a player-ID
 * prefix, two timeouts and compile-time debug switches.
 */
package com.telvezo.android.cards.startupmanager.modules

import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady

/** Build-time constants and debug switches; ready at once. */
object ModConstants : StartupModule {
    const val name = "ModConstants"

    override fun name(): String = name

    /**
     * An empty list is contained in any ready set, so StartupManager sets this module up straight
     * away at start.
     */
    override fun dependsOnModules(): List<String> = listOf()

    override fun setup(mode: SetupMode) {
        notifyModuleReady(this)
    }


    /**
     * Base URL of the cards server (ends with "/"): the "telvezoServer" system property, which the
     * start command and the tests point at a server on this machine.
     */
    val telvezoServer: String
        get() = System.getProperty("telvezoServer", "http://localhost:8080/")
    const val telvezoServer_onlineGame_matchingPlayerIDPrefix = "MATCHING_"

    const val someExtraTimeForTelephoneCallSwitchToAnotherAppAndNetworkDelay = 15_000L
    const val pressAutomaticallyNextMatchOfScoreGameButtonTimeout = 3_000L

    /**
     * const values are inlined where they are used, so changing one needs the callers rebuilt;
     * every Boolean switch from here down is false.
     */
    const val runningPlayingOnlineGamesWithAnAutomaRepresentingAFakeHuman = false

    const val debugForceGoogleGamePlayLogin = false
    const val debugForcedGooglePlayGameAlias = "debugPlayer"
    const val debugForcedGooglePlayGamePlayerID = "debugPlayerID"
    const val debugForceRemoteSettingOnlineGameToEnabled = false
    const val debugDoNotAskToRegisterForNotifications = false
    const val debugTurnOffAllPostGameTerminationActions = false
    const val debugDoNotFillMissingPlayersWhileStartingOnlineGame = false
    const val debugForce_5secondsFor_onmd_onlinegame_matching_players_timeout = false
    const val debugForce_10secondsFor_onmd_onlinegame_matching_players_timeout = false
    const val debugForce_infiniteSecondsFor_onmd_onlinegame_matching_players_timeout = false
    const val debugDuringAScoreGameAutomaticallyPressPlayNextGameButton = false
    const val debugForceCardsAlwaysUncovered = false
    const val debugShowGameTimelineHistoryControls = false
    const val debugHyperSlowShuffling = false
    const val debugHyperfastAnimations = false
    const val debugHyperslowAnimations = false
    const val debugHyperSlowMovesExecution = false
    const val debugTurnOffAllCardsRotations = false
    const val debugShowClearlyAdversairesCards = false

    /**
     * Set up once only, with no reaction to other modules.
     */
    override fun ancestorReady(ancestor: StartupModule) {}
    override fun ancestorNotReady(ancestor: StartupModule) {}
    override fun willCallNotifyModuleReady() {}
    override fun willCallNotifyModuleNotReady() {}
    override fun reloadWhenApplicationWillEnterForeground(): Boolean = false
    override fun reloadsPeriodicallyAfterTimeout(): Long? = null
}
