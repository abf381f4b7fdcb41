/*
 * Manages the player's Google Play Games sign-in as a startup module and derives player identity
 * from it. Setup builds the sign-in client, then reuses the last signed-in account or tries a
 * silent sign-in. A found account starts a player-name lookup whose completion marks the module
 * ready, while a failed silent sign-in marks it not ready. Interactive sign-in takes two steps:
 * askForLoginToGooglePlayGamesThenExecute stores callbacks and a purpose and launches the sign-in
 * intent, and processSignInResult later consumes them. setup must run before sign-in or sign-out,
 * because the client is a lateinit property, while the identity and status getters fall back to
 * stored or anonymous values when no account is held.
 */
package com.telvezo.android.cards.startupmanager.modules

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import androidx.activity.result.ActivityResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.games.Games
import com.google.android.gms.games.PlayersClient
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.telvezo.android.cards.App
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.startupmanager.common.SetupMode
import com.telvezo.android.cards.startupmanager.common.StartupManager
import com.telvezo.android.cards.startupmanager.common.StartupModule
import com.telvezo.android.cards.startupmanager.common.notifyModuleNotReady
import com.telvezo.android.cards.startupmanager.common.notifyModuleReady
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.crashlyticsUserIdentifier
import com.telvezo.android.cards.startupmanager.modules.settings.model.onmadesoftserverPlayerAlias
import com.telvezo.android.cards.utils.localized
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ModGooglePlayGames: StartupModule{
    const val name = "ModGooglePlayGames"

    /**
     * rawValue repeats each constant's own name. The purpose chosen here only decides which alert
     * the failure path shows.
     */
    enum class Purpose(val rawValue: String) { NONE("NONE"), SHOW_LEADERBOARD("SHOW_LEADERBOARD"), PUBLISH_SCORE("PUBLISH_SCORE"), PLAY_ONLINE("PLAY_ONLINE"), SIGNOUT("SIGNOUT") }
    /**
     * Computed by authenticationStatus from two independent flags: whether a Google account is
     * held and whether the server login has completed.
     */
    enum class PlayerAuthenticationStatus { notConnected, connectedToGooglePlayOnly, connectedToTelvezoServerOnly, connectedToGooglePlayerAndTelvezoServer }

    private val DEBUG_TAG: String
        get() {
            return "ModGooglePlayGames"
        }

    private lateinit var signInClient: GoogleSignInClient

    /**
     * requestId makes the account carry an id, which getPlayerID uses as the player identifier.
     * The GAMES_LITE scope is the one Play Games clients need.
     */
    private fun signInOptions(): GoogleSignInOptions {
        return GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestId()
            .requestScopes(Scope(Scopes.GAMES_LITE)).build()
    }

    /**
     * Holds the signed-in account; isSignedIn depends only on whether it is null, outside the
     * debug override.
     */
    private var _googleSignInAccount: GoogleSignInAccount? = null
    private var _playersClient: PlayersClient? = null
    /**
     * Display name from the last player lookup. It stays null until that lookup succeeds, so
     * playerAlias falls back to the settings value meanwhile.
     */
    private var _playerAlias: String? = null
    private var _anonymousPlayerID: String? = null

    override fun ancestorNotReady(ancestor: StartupModule) {
    }

    override fun ancestorReady(ancestor: StartupModule) {
    }

    override fun name(): String {
        return name
    }

    override fun dependsOnModules(): List<String> {
        return listOf()
    }

    override fun reloadsPeriodicallyAfterTimeout(): Long? {
        return null
    }

    override fun reloadWhenApplicationWillEnterForeground(): Boolean {
        return true
    }

    override fun willCallNotifyModuleNotReady() {
    }

    override fun willCallNotifyModuleReady() {
    }

    override fun setup(mode: SetupMode) {
        // With the debug override, the module is marked ready without creating signInClient, so
        // later calls that use the client depend on this flag staying set.
        if (ModConstants.debugForceGoogleGamePlayLogin)
        {
            notifyModuleReady()
            return
        }

        // Create the client used to sign in to Google services.
        signInClient = GoogleSignIn.getClient(App.context, signInOptions());
        // Returns the cached account without any UI, or null when nobody has signed in on this
        // device.
        val currGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(App.context);
        if (currGoogleSignInAccount != null)
        {
            assignGoogleSignInAccount(currGoogleSignInAccount);
            // Readiness is not reported here; assignGoogleSignInAccount reports it once the player
            // lookup completes.
            showGoogleSignInAfterDelayIfPossible(currGoogleSignInAccount);
        }
        else
        {
            // Tries sign-in without showing UI. On success the account is used exactly as a cached
            // one would be, except that popup attachment uses the bounded retry.
            signInClient.silentSignIn().addOnCompleteListener()
            {
                if (it.isSuccessful)
                {
                    val account = it.result;

                    assignGoogleSignInAccount(account)
                    showGoogleSignInAfterDelayWithRetry(account);
                }
                else
                {
                    // There's immediately no Google Play Games profile to be used.
                    notifyModuleNotReady();
                }
            }
        }
    }

    private fun showGoogleSignInAfterDelayIfPossible(account: GoogleSignInAccount, delay: Long = 1000)
    {
        // Posts to the main thread, because the popup view has to be attached from the UI side.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                val gamesClient = Games.getGamesClient(App.context, account)
                val contentView = MainActivity.contentView()
                if (contentView != null)
                {
                    gamesClient.setViewForPopups(contentView)
                    gamesClient.setGravityForPopups(Gravity.TOP)
                }
                else
                {
                    // Each retry waits one second longer than the one before, for example 1000,
                    // then 2000, then 3000 ms, and keeps going until MainActivity.contentView()
                    // returns a view.
                    showGoogleSignInAfterDelayIfPossible(account, delay + 1_000)
                }
            } , delay);
    }

    /**
     * Retries at most five times, waiting delay + 1000 ms with delay doubling: 2000, 3000, 5000,
     * 9000, then 17000 ms. After the attempt with attempt = 4 it stops without calling anything.
     */
    private fun showGoogleSignInAfterDelayWithRetry(account: GoogleSignInAccount, delay: Long = 1_000, attempt: Int = 0)
    {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                val contentView = MainActivity.contentView()
                if (contentView != null)
                {
                    val gamesClient = Games.getGamesClient(App.context, account)
                    gamesClient.setViewForPopups(contentView)
                    gamesClient.setGravityForPopups(Gravity.TOP)
                }
                else if (attempt < 4)
                {
                    showGoogleSignInAfterDelayWithRetry(account, delay * 2, attempt+1)
                }
            } , delay + 1_000);
    }

    /**
     * RESULT_OK alone is not enough. The account task must also succeed with a non-null result, or
     * the same failure path runs as for a cancelled sign-in.
     */
    fun processSignInResult(signInResult: ActivityResult)
    {
        if (signInResult.resultCode == Activity.RESULT_OK)
        {
            GoogleSignIn.getSignedInAccountFromIntent(signInResult.data).addOnCompleteListener()
            {
                val signInAccount = if (it.isSuccessful) it.result else null
                if (signInAccount != null)
                {
                    assignSignInAccountAndProceedWithSuccessfulCompletion(signInAccount)
                }
                else
                {
                    resetSignInAccountAndProceedWithFailedCompletion()
                }
            }
        }
        else
        {
            resetSignInAccountAndProceedWithFailedCompletion()
        }
    }

    /**
     * Set by each request and by signout. It is read only when a failure occurs, to pick the alert
     * text.
     */
    private var purpose: Purpose = Purpose.NONE

    /**
     * The stored callbacks and purpose are overwritten on every call, so if two requests overlap,
     * only the latest callbacks fire when the result arrives.
     */
    fun askForLoginToGooglePlayGamesThenExecute(purpose: Purpose, successCompletion: () -> Unit, failedCompletion: () -> Unit)
    {
        this.successCompletion = successCompletion
        this.failedCompletion = failedCompletion
        this.purpose = purpose

        if (ModConstants.debugForceGoogleGamePlayLogin)
        {
            // The debug override calls success at once and never shows the sign-in UI.
            return successCompletion();
        }

        // The literal must match the module name used by StartupManager. A player who is not
        // signed in leaves the module not ready too, so only a call before setup fails here.
        if (!StartupManager.readyModules.contains("ModGooglePlayGames") && !::signInClient.isInitialized)
        {
            Log.d(DEBUG_TAG, "askForLoginToGooglePlayGamesThenExecute called too early");
            return failedCompletion();
        }

        // An account already held counts as signed in, so success runs synchronously and the
        // stored callbacks stay set.
        if (_googleSignInAccount != null)
        {
            Log.d(DEBUG_TAG, "askForLoginToGooglePlayGamesThenExecute Already Signed In : calling succesfulCompletion");
            successCompletion();
        }
        else
        {
            Log.d(DEBUG_TAG, "askForLoginToGooglePlayGamesThenExecute Needs SignedIn : trying to explicit log");
            // signInClient.signInIntent ... ask for authentication
            val signInClient = signInClient
            val signInIntent = signInClient.signInIntent
            // The sign-in result comes back later through processSignInResult, which runs the
            // callbacks stored above.
            MainActivity.showGamePlayLogin(signInIntent);
        }
    }

    private fun assignGoogleSignInAccount(gsa: GoogleSignInAccount?)
    {
        _googleSignInAccount = gsa
        // The alias is cleared first so that a stale name from a previous account is never
        // reported while the new lookup is pending.
        _playerAlias = null;

        if (gsa != null)
        {
            // Clients
            _playersClient = Games.getPlayersClient(App.context, gsa!!);

            _playersClient?.getCurrentPlayer()?.addOnCompleteListener()
            {
                var displayName: String? = null;
                if (it.isSuccessful)
                {
                    displayName = it.result.displayName;
                }
                else
                {
                    Log.d(DEBUG_TAG, "${it.exception}")
                }

                _playerAlias = displayName;
                // The module is reported ready even when the name lookup fails. In that case the
                // alias just stays null.
                notifyModuleReady();
            }
        }
        else
        {
            _playersClient = null;
            _playerAlias = null;
        }
    }

    fun isSignedIn(): Boolean
    {
        if (ModConstants.debugForceGoogleGamePlayLogin) { return true }
        return _googleSignInAccount != null
    }

    /**
     * These are one-shot callbacks. Each path resets the callback it ran to a no-op, so a later
     * result cannot run it again.
     */
    private var successCompletion: () -> Unit = {}
    private var failedCompletion: () -> Unit = {}

    private fun assignSignInAccountAndProceedWithSuccessfulCompletion(gsa: GoogleSignInAccount)
    {
        assignGoogleSignInAccount(gsa);
        successCompletion();
        this.successCompletion = {}
    }

    /**
     * Steps run in order: drop the account, run and clear the failure callback, report the module
     * not ready, then show the alert that matches the stored purpose. NONE shows no alert.
     */
    private fun resetSignInAccountAndProceedWithFailedCompletion()
    {
        assignGoogleSignInAccount(null);
        failedCompletion()
        this.failedCompletion = {}
        notifyModuleNotReady();

        when (purpose)
        {
            Purpose.NONE -> {

            }
            Purpose.SHOW_LEADERBOARD -> {

                ErrorAlert.show(localized(R.string.to_view_your_leaderboards_you_need_to_sign_in_in_google_play_games))
            }
            Purpose.PUBLISH_SCORE -> {
                ErrorAlert.show(localized(R.string.to_publish_yor_score_you_need_to_sign_in_in_google_play_games))
            }
            Purpose.PLAY_ONLINE -> {
                ErrorAlert.show(localized(R.string.to_play_online_you_need_to_sign_in_in_google_play_games))
            }
            Purpose.SIGNOUT -> {
                ErrorAlert.show(localized(R.string.you_are_now_logged_out_from_google_play_game))
            }
        }
    }

    fun signout(completion: () -> Unit)
    {
        // The listener runs whether or not the sign-out task succeeded. Sign-out then reuses the
        // failure path with purpose SIGNOUT, which runs completion and shows the logged-out alert.
        signInClient.signOut().addOnCompleteListener()
        {
            this.failedCompletion = completion
            this.purpose = Purpose.SIGNOUT
            resetSignInAccountAndProceedWithFailedCompletion()
        }
    }

    /**
     * The resolution order is: the debug alias, then the Play Games name when signed in and known,
     * then the non-empty settings alias, and finally "unknown".
     */
    val playerAlias: String
        get()
        {
            if (ModConstants.debugForceGoogleGamePlayLogin) { return ModConstants.debugForcedGooglePlayGameAlias }

            val _playerAlias = _playerAlias
            if (isSignedIn() && _playerAlias != null)
            {
                return _playerAlias;
            }
            else
            {
                return playersAliasFromSettingsIfAvailableElseUnknown();
            }
        }

    private fun playersAliasFromSettingsIfAvailableElseUnknown(): String
    {
        if (Settings.onmadesoftserverPlayerAlias != "")
        {
            return Settings.onmadesoftserverPlayerAlias
        }
        else
        {
            return "unknown";
        }
    }

    private const val anonymousPlayerPrefix: String = "ANONYM_";

    /**
     * The ID is created lazily as "ANONYM_" plus a random UUID and kept only in this in-memory
     * field. It stays stable for the life of the process, and a new process generates a new one.
     */
    private fun anonymousPlayerID(): String
    {
        val anon = _anonymousPlayerID

        if (anon != null)
        {
            return anon
        }
        else
        {
            val anon = anonymousPlayerPrefix + java.util.UUID.randomUUID()
            this._anonymousPlayerID = anon
            return anon
        }
    }

    val playerID: String
        @JvmName("playerIDProperty") get() = getPlayerID()

    /**
     * Returns the account id when signed in and non-empty. Otherwise it returns the anonymous ID,
     * so callers always get a non-empty string.
     */
    fun getPlayerID(): String
    {
        if (ModConstants.debugForceGoogleGamePlayLogin) { return ModConstants.debugForcedGooglePlayGamePlayerID }

        if (isSignedIn())
        {
            val playerID = _googleSignInAccount?.id
            if (playerID != null && playerID.length > 0)
            {
                return playerID
            }
            else
            {
                return anonymousPlayerID()
            }
        }
        else
        {
            return anonymousPlayerID()
        }
    }

    /**
     * Stores the token and labels Crashlytics with the current player ID before reporting the
     * module ready again. That report runs on an IO coroutine whose handler prints exceptions
     * rather than letting them propagate.
     */
    fun loginToTelvezoServerCompleted(firebaseJWT: String)
    {
        firebaseAuthToken = firebaseJWT

        assignUsefulPlayerCoordinatesToCrashlyticsIfPossible();

        val handler = CoroutineExceptionHandler { _, exception ->
            println("$exception");
        }

        CoroutineScope(Dispatchers.IO + handler).launch()
        {
            this@ModGooglePlayGames.notifyModuleReady()
        }
    }

    private fun assignUsefulPlayerCoordinatesToCrashlyticsIfPossible(reset: Boolean = false)
    {
        // With reset, a fixed label is used instead of the player ID. Either way the same value
        // goes to Crashlytics and to Settings.
        var user = if (reset) {"G:reset_android"} else {getPlayerID()}

        Firebase.crashlytics.setUserId(user);
        Settings.crashlyticsUserIdentifier = user;
    }

    /**
     * Example: a held account with the server login flag false gives connectedToGooglePlayOnly,
     * and no account with the flag true gives connectedToTelvezoServerOnly.
     */
    fun authenticationStatus(): PlayerAuthenticationStatus
    {

        var auth = PlayerAuthenticationStatus.notConnected

        if (isSignedIn())
        {
            if (ModLoginPlayerOnTelvezoServer.loginToTelvezoServerCompleted)
            {
                auth = PlayerAuthenticationStatus.connectedToGooglePlayerAndTelvezoServer
            }
            else
            {
                auth = PlayerAuthenticationStatus.connectedToGooglePlayOnly
            }
        }
        else if (ModLoginPlayerOnTelvezoServer.loginToTelvezoServerCompleted)
        {
            auth = PlayerAuthenticationStatus.connectedToTelvezoServerOnly
        }

        return auth;
    }

    /**
     * Returns true only when both the Google account and the server login are present; every other
     * status returns false.
     */
    fun canProceed(executionRequestFor: Purpose): Boolean
    {
        when (authenticationStatus())
        {
            PlayerAuthenticationStatus.notConnected ->
                return false
            PlayerAuthenticationStatus.connectedToGooglePlayOnly ->
                return false
            PlayerAuthenticationStatus.connectedToTelvezoServerOnly ->
                return false
            PlayerAuthenticationStatus.connectedToGooglePlayerAndTelvezoServer ->
                return true
        }
    }
    var telvezoServerPlayerTelvezoUUID: String? = null
        private set
    /**
     * Written only by loginToTelvezoServerCompleted, and null until that runs.
     */
    var firebaseAuthToken: String? = null
        private set
}
