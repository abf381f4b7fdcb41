/*
 * Robolectric tests of online matches from MainActivity's start, against a CardsServerStandIn
 * started for each test instance and reached through the telvezoServer system property. Alice's
 * side is played through the app's screens. Bob and Alice's other device act through direct calls
 * to ModCardsServer.onlineMatch2Service, and tests read or edit the server's players, push tokens,
 * matches and remote settings directly. start() must run first, since tearDown stops what it
 * built; tearDown also resets the shared objects for the game, the remote match, notifications,
 * alerts and sign-in. settle advances the main looper in coarse steps, while runTasksUntil runs
 * one task at a time to stop between two steps.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.R
import com.telvezo.android.cards.cardsserverstandin.CardsServerStandIn
import com.telvezo.android.cards.gui.endgameandscores.EndGameAndScores
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CCardValue
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.PCPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gui.game.GameFragment
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.gui.onlinegamestarter.OnlineMatchStarterFragment
import com.telvezo.android.cards.gui.onlinegamestarter.OnlineMatchesSelectorItemRecyclerViewAdapter
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.SynchedRemoteMatchResult
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.SynchedRemoteMatchSuccess
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.firestore.ONMSOnlineMatch2FirestoreAPI
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.remotemodel.RemoteCommands
import com.telvezo.android.cards.startupmanager.modules.ModCardsServer
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.waitForARealPlayerInsteadOfAssigningAnAutomaWhenNoneIsAvailableForOnlineGame
import com.telvezo.android.cards.utils.AlertWrapper
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
import com.telvezo.android.cards.utils.localized
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Base64

/** Online matches from MainActivity's start, with the cards server's stand-in on this machine and the Firestore and messaging stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h400dp-land")
class OnlineMatchTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own started server,
     * which tearDown stops.
     */
    private val server = CardsServerStandIn().start()
    private lateinit var app: ActivityController<MainActivity>
    /**
     * Read through app on every use, so after recreate it gives the new activity.
     */
    private val activity: MainActivity get() = app.get()

    /** The app's timers and the match it is attached to are stopped, since objects outlive a test. */
    @After
    fun tearDown() {
        // Every test calls start, directly or through aliceInvitesBob, so app is set here.
        app.pause().stop().destroy()
        GameManager.destroy()
        // Detaches from the remote match, and the two notify calls end any invitation or resume
        // processing left in progress, so that the next test does not find the listener busy.
        ONMSOnlineMatch2FirestoreAPI.detachFromRemoteMatch("test")
        ModONMRemoteNotificationsListener.notifyCompletedProcessingInvitationIfNecessary()
        ModONMRemoteNotificationsListener.notifyCompletedProcessingResumeFromSuspensionIfNecessary()
        AlertWrapper.closeEventualShownAlert()
        ModGooglePlayGames.signout {}
        // Lets the sign-out's posted work run before the account is cleared.
        settle(2)
        GoogleSignIn.lastSignedInAccount = null
        server.stop()
        // Cleared so that no later test reaches this stopped server.
        System.clearProperty("telvezoServer")
    }

    /** Alice starts the app signed in; it logs her in on the server and registers her device for pushes. */
    private fun start() {
        // Set before the activity is built, so the app's start-up reaches this server.
        System.setProperty("telvezoServer", server.baseUrl)
        // anUnansweredInvitationEndsTheMatchingAtTheTimeout waits for this matching timeout to
        // delete the match within settleUntil's rounds.
        server.remoteSettings["onmd_onlinegame_matching_players_timeout"] = "1"
        // Clears a static field by reflection, so that a registerer kept from an earlier test does
        // not carry over into this start.
        ModONMOnlineMatchNotificationsRegistration::class.java.getDeclaredField("onlineMatchNotificationsRegisterer").apply { isAccessible = true }.set(null, null)
        GoogleSignIn.lastSignedInAccount = GoogleSignInAccount("g42", "Alice")
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        val connectivityManager = activity.getSystemService(ConnectivityManager::class.java)!!
        // Reports the active network as available to every callback that the app registered with
        // the connectivity manager.
        shadowOf(connectivityManager).networkCallbacks.forEach { it.onAvailable(connectivityManager.activeNetwork!!) }
        // The push token map's values pair a player ID with a token; start returns once the server
        // holds one for Alice, g42.
        settleUntil { server.pushTokens.values.any { it.first == "g42" } }
    }

    private fun settle(times: Int = 10) = repeat(times) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Settles until condition holds, at most a given number of rounds. */
    private fun settleUntil(rounds: Int = 200, condition: () -> Boolean) {
        // Returns as soon as the condition holds. Each round is one settle, a 50 ms real sleep
        // plus 500 ms of looper time, so the default 200 rounds allow about 100 s of looper time.
        repeat(rounds) { if (condition()) return else settle(1) }
        assertTrue("not reached", condition())
    }

    /** Taps the view once the screen holding it is open. */
    private fun click(id: Int) {
        // Looks in the activity's window first, then in the starter fragment's view, which may sit
        // in a window of its own.
        fun view() = activity.findViewById<View>(id) ?: OnlineMatchStarterFragment.eventualOnlineMatchStarterFragment?.view?.findViewById<View>(id)
        settleUntil { view() != null }
        view()!!.performClick()
        settle(2)
    }

    /**
     * Fails the test when no fragment has the tag or when the fragment has no view yet.
     */
    private fun dialogView(tag: String): View = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    private fun starterSeats(): List<String> {
        val list = OnlineMatchStarterFragment.eventualOnlineMatchStarterFragment!!.view!!.findViewById<RecyclerView>(R.id.list)!!
        // Only the rows that the RecyclerView has attached are read, and each must be a TextView.
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    private fun answerLatestAlert(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        settle(2)
    }

    /**
     * True once the game screen exists and the game has reached a turn in progress.
     */
    private fun dealtGame() = GameFragment.eventualGameFragment != null && GameManager.eventualGame?.infos?.substatus == CGameSubstatus.playerTurnInProgress

    /** Bob, on another device, asks the server for a match (of the game type) with Alice. */
    private fun bobInvitesAlice(gameType: String = "single"): String = runBlocking {
        // Bob is added to the server's players before the match names him.
        server.players["g7"] = "Bob"
        // body()!! fails the test when the call returns no body.
        ModCardsServer.onlineMatch2Service.createNewMatchWithInvitees(playerID = "g7", lgameType = gameType, vendorID = "bob-device", invitees = "g42", playersCount = 2)
            .body()!!.onlmatch2.remoteMatchID
    }

    /** Alice plays a match against automas from the starter, up to a dealt game in which south has drawn once when his turn came. */
    private fun playNowWithAutomas(atSouthsTurn: () -> Unit = {}) {
        click(R.id.playSingleGameOnlineBtn)
        // When the setting makes the starter wait for real players, automas are switched on first.
        if (Settings.waitForARealPlayerInsteadOfAssigningAnAutomaWhenNoneIsAvailableForOnlineGame) click(R.id.automasEnabledBtn)
        click(R.id.playBtn)
        settleUntil { dealtGame() }
        settleUntil { GameManager.game.southPlayer === GameManager.game.eventualCurrentPlayer }
        atSouthsTurn()
        // The stock is tapped with touch events and nothing is settled, so the caller's own waits
        // see the draw happen.
        val stock = activity.findViewById<View>(R.id.stock)!!
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            stock.dispatchTouchEvent(MotionEvent.obtain(time, time, action, stock.width / 2F, stock.height / 2F, 0))
        }
    }

    /** Alice plays Bob's invitation as the push's alert offers it, up to the dealt game. */
    private fun aliceAcceptsBobsInvitation(gameType: String = "single", beforeAccepting: (String) -> Unit = {}): String {
        val remoteMatchID = bobInvitesAlice(gameType)
        // beforeAccepting runs once the server holds the match and before Alice answers the push's
        // alert. It can therefore change the server's match, as aliceWinsAScoreMatchAgainstBob
        // does with the dealer.
        beforeAccepting(remoteMatchID)
        settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        answerLatestAlert(DialogInterface.BUTTON_POSITIVE)
        settleUntil { dealtGame() }
        return remoteMatchID
    }

    private fun bobsMatchAction(action: String, remoteMatchID: String) = runBlocking {
        ModCardsServer.onlineMatch2Service.matchAction(action, playerID = "g7", remoteMatchID = remoteMatchID, vendorID = "bob-device")
    }

    /** The first row of the matches list Alice opens from the menu. */
    private fun openTheMatchesList(): RecyclerView {
        // Returns the list view itself; callers pick rows with getChildAt.
        click(R.id.playSingleGameOnlineBtn)
        settleUntil { activity.supportFragmentManager.findFragmentByTag("OnlineMatchesSelectorFragment") != null }
        return dialogView("OnlineMatchesSelectorFragment").findViewById(R.id.matchesList)!!
    }

    /** Alice's other device starts a match of three that waits for players; its remote match ID. */
    private fun aliceWaitsOnHerOtherDevice(): String = runBlocking {
        // With only Alice seated among three places, the match waits for players and appears in
        // this device's matches list.
        ModCardsServer.onlineMatch2Service.createOrAttachToNewMatch(playerID = "g42", isAutoma = false, alias = "Alice", lgameType = "single", playersCount = 3, vendorID = "other")
            .body()!!.onlmatch2.remoteMatchID
    }

    /** Alice, on her other device, and Bob play a match that they suspend; then Bob asks to resume it, which pushes Alice a resume request. Its remote match ID. */
    private fun bobAsksAliceToResumeTheirSuspendedMatch(): String = runBlocking {
        server.players["g7"] = "Bob"
        val remoteMatchID = ModCardsServer.onlineMatch2Service.createOrAttachToNewMatch(playerID = "g42", isAutoma = false, alias = "Alice", lgameType = "single", playersCount = 2, vendorID = "other")
            .body()!!.onlmatch2.remoteMatchID
        ModCardsServer.onlineMatch2Service.createOrAttachToNewMatch(playerID = "g7", isAutoma = false, alias = "Bob", lgameType = "single", playersCount = 2, vendorID = "bob-device")
        // Alice's other device proposes the suspension and Bob accepts it; the assertion checks
        // that the match is suspended before Bob asks to resume.
        ModCardsServer.onlineMatch2Service.matchAction("proposesuspension", playerID = "g42", remoteMatchID = remoteMatchID, vendorID = "other")
        bobsMatchAction("acceptsuspension", remoteMatchID)
        assertEquals("suspended", server.matches.getValue(remoteMatchID).status)
        bobsMatchAction("askresume", remoteMatchID)
        remoteMatchID
    }

    /** Runs the main looper's tasks one at a time (waiting a little while it has none) until condition holds, at most a given number of rounds. */
    private fun runTasksUntil(tasks: Int = 2000, condition: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        // A zero next-task time means the queue is empty, so the thread sleeps 10 ms to let other
        // threads post work. Otherwise exactly one task runs, advancing the clock to it if needed.
        // The default allows 2000 checks.
        repeat(tasks) { if (condition()) return else if (looper.nextScheduledTaskTime == Duration.ZERO) Thread.sleep(10) else looper.runOneTask() }
        assertTrue("not reached", condition())
    }

    @Test
    fun thePreCheckAndAnEmptyMatchesListOpenTheStarter() {
        start()
        click(R.id.playSingleGameOnlineBtn)
        settleUntil { OnlineMatchStarterFragment.eventualOnlineMatchStarterFragment != null }
        // Alice's own seat is the starter's first row.
        assertEquals("Alice", starterSeats().first())
    }

    @Test
    fun playNowWithAutomasAllowedReachesADealtGameWhoseMovesGoThroughTheStore() {
        start()
        playNowWithAutomas()
        val game = GameManager.game
        // More turns than players in total means the game has gone past its first round of turns.
        settleUntil { game.players.sumOf { it.turns.size } > game.players.size }
        // Every human in the match is on this device; the other players are automas.
        assertTrue(game.players.none { it.isHuman && !it.isHumanPlayerOnThisDevice })
        // Every turn played so far is in the store, as the commands document the game listens to holds it.
        val commands = ONMSOnlineMatch2FirestoreAPI.matchPlayersCommandsDocumentSnapshot!!.toObject(RemoteCommands::class.java)!!.commands
        // The current player's last turn is still in progress, so it is left out.
        val playedTurns = game.players.flatMap { p -> p.turns.dropLast(if (p === game.eventualCurrentPlayer) 1 else 0).map { p to it } }
        // Compared in order: the commands must hold one entry per played turn, sorted by turn UID.
        assertEquals(playedTurns.map { it.second.UID }.sorted(), commands.map { it.turnIndex })
        commands.forEach { command ->
            val (player, turn) = playedTurns.first { it.second.UID == command.turnIndex }
            assertEquals(player.remoteOnlinePlayerIndex, command.playerIndex)
            // Moves are stored as Base64 text of a protobuf PCPlayerMove, and their types must
            // match the turn's significant moves in order.
            assertEquals(turn.significativeMoves.map { it.type },
                command.moves.map { CPlayerMove.fromProtobuf(PCPlayerMove.parseFrom(Base64.getDecoder().decode(it))).type })
        }
    }

    @Test
    fun theMatchesListResumesAMatchReplayingItsMovesAndDeletesOne() {
        start()
        playNowWithAutomas()
        val game = GameManager.game
        // Waits for south's second turn to begin, the point that the resumed match must reach
        // again.
        settleUntil { game.southPlayer.turns.size == 2 && game.eventualCurrentPlayer === game.southPlayer }
        val hand = game.southPlayer.hand.cards.map { it.UID }
        val melds = game.melds.map { meld -> meld.cards.map { it.UID } }
        // Ends the game on this device only; the remote match stays in the list.
        GameFragment.eventualGameFragment!!.destroyGameManagerAndDismiss()
        // Alice's other device starts a match that still waits for players.
        val waiting = runBlocking {
            ModCardsServer.onlineMatch2Service.createOrAttachToNewMatch(playerID = "g42", isAutoma = false, alias = "Alice", lgameType = "single", playersCount = 3, vendorID = "other")
                .body()!!.onlmatch2.remoteMatchID
        }
        settle()

        val list = openTheMatchesList()
        // The list holds the played match and the waiting one. Removing row 1 deletes the waiting
        // one on the server, and row 0 resumes the played match by replaying its moves up to the
        // same hand and melds.
        assertEquals(2, list.adapter!!.itemCount)
        (list.adapter as OnlineMatchesSelectorItemRecyclerViewAdapter).remove(1)
        settleUntil { server.matches.getValue(waiting).status == "deleted" }
        list.getChildAt(0).findViewById<View>(R.id.entry)!!.performClick()
        settleUntil { dealtGame() }
        val resumed = GameManager.game
        settleUntil { resumed.southPlayer.turns.size == 2 && resumed.eventualCurrentPlayer === resumed.southPlayer }
        assertEquals(hand, resumed.southPlayer.hand.cards.map { it.UID })
        assertEquals(melds, resumed.melds.map { meld -> meld.cards.map { it.UID } })
    }

    @Test
    fun anInvitationPushIsAcceptedAndOpensTheMatch() {
        start()
        val remoteMatchID = aliceAcceptsBobsInvitation()
        assertEquals(remoteMatchID, GameManager.game.remoteMatchID)
        // Bob, who sent the invitation, holds the first seat.
        assertEquals(listOf("g7", "g42"), GameManager.game.players.map { it.playerID })
    }

    /** Alice invites Bob from the starter; the remote match ID of the match the invitation made. */
    private fun aliceInvitesBob(): String {
        // Bob and his device's push token are set up on the server before the app starts.
        server.players["g7"] = "Bob"
        server.pushTokens["bob-device"] = "g7" to "bob-token"
        start()
        click(R.id.playSingleGameOnlineBtn)
        click(R.id.inviteBtn)
        val invitees = dialogView("OnlineMatchInvitesFragment")
        // Waits for the invitees list to show exactly one row, Bob, which is then tapped and
        // confirmed.
        settleUntil { invitees.findViewById<RecyclerView>(R.id.inviteesList)!!.childCount == 1 }
        invitees.findViewById<RecyclerView>(R.id.inviteesList)!!.getChildAt(0).findViewById<View>(R.id.entry)!!.performClick()
        invitees.findViewById<View>(R.id.doneBtn)!!.performClick()
        settleUntil { server.matches.values.any { it.seats.any { seat -> seat.playerID == "g7" } } }
        // The match the invitation made is the one with a seat for Bob, g7.
        return server.matches.values.first { it.seats.any { seat -> seat.playerID == "g7" } }.remoteMatchID
    }

    @Test
    fun aRefusedInvitationReachesTheInviter() {
        val remoteMatchID = aliceInvitesBob()
        bobsMatchAction("refuse", remoteMatchID)
        settleUntil { server.matches.getValue(remoteMatchID).status == "deleted" }
        // The second seat, Bob's, shows the refusal.
        assertEquals("Bob declined", starterSeats()[1])
    }

    @Test
    fun anUnansweredInvitationEndsTheMatchingAtTheTimeout() {
        val remoteMatchID = aliceInvitesBob()
        // With no answer from Bob, the short matching timeout set in start deletes the match, and
        // his seat reads as if he had declined.
        settleUntil { server.matches.getValue(remoteMatchID).status == "deleted" }
        assertEquals("Bob declined", starterSeats()[1])
    }

    @Test
    fun anOnlineSuspensionIsProposedAcceptedAndResumed() {
        start()
        val remoteMatchID = aliceAcceptsBobsInvitation()
        activity.onBackPressedDispatcher.onBackPressed()
        settle(2)
        // Back during the match asks whether to suspend, and the positive answer proposes the
        // suspension, which the server marks on seats[0].
        answerLatestAlert(DialogInterface.BUTTON_POSITIVE)
        settleUntil { server.matches.getValue(remoteMatchID).seats[0].askedToSuspend }
        bobsMatchAction("acceptsuspension", remoteMatchID)
        settleUntil { GameFragment.eventualGameFragment == null && GameManager.eventualGame == null }
        assertEquals("suspended", server.matches.getValue(remoteMatchID).status)

        openTheMatchesList().getChildAt(0).findViewById<View>(R.id.entry)!!.performClick()
        // Opening the match from the list marks it suspended on this device and lifts Alice's
        // suspended flag on the server. Bob's resume then deals the game and sets the match to
        // playing.
        settleUntil { GameManager.eventualGame?.infos?.gameIsSuspended == true && server.matches.getValue(remoteMatchID).seats.none { it.playerID == "g42" && it.suspended } }
        bobsMatchAction("resumesuspended", remoteMatchID)
        settleUntil { dealtGame() }
        assertEquals("playing", server.matches.getValue(remoteMatchID).status)
    }

    @Test
    fun aSuspendedMatchWithPlayedTurnsResumesFromTheMatchesList() {
        start()
        playNowWithAutomas()
        val remoteMatchID = GameManager.game.remoteMatchID!!
        settleUntil { GameManager.game.southPlayer.turns.size == 2 && GameManager.game.eventualCurrentPlayer === GameManager.game.southPlayer }
        activity.onBackPressedDispatcher.onBackPressed()
        settle(2)
        // With only automas as opponents, the answer suspends the match on the server without any
        // accepting call.
        answerLatestAlert(DialogInterface.BUTTON_POSITIVE)
        settleUntil { GameManager.eventualGame == null && server.matches.getValue(remoteMatchID).status == "suspended" }

        openTheMatchesList().getChildAt(0).findViewById<View>(R.id.entry)!!.performClick()
        // Resumed from the list, the game reaches south's second turn again.
        settleUntil { dealtGame() && GameManager.game.southPlayer.turns.size == 2 && GameManager.game.eventualCurrentPlayer === GameManager.game.southPlayer }
    }

    @Test
    fun aFinishedMatchIsCompletedOnTheServerAndLeavesTheMatchesList() {
        start()
        // The automa after south holds only three fives from the stock: it lays them at its turn and wins.
        playNowWithAutomas {
            val game = GameManager.game
            val automa = game.playerAfter(game.southPlayer)
            val fives = game.pack.cards.filter { it.value == CCardValue.five }.distinctBy { it.color }.take(3)
            // The three fives leave the stock, the automa's hand goes to the stock, and the table
            // is laid out again from the model.
            game.pack = CPack(game.pack.cards - fives.toSet() + automa.hand.cards)
            automa.hand = CPack(fives)
            GameCardsRenderer.eventualGameCardsRenderer!!.fullRendering(game, false)
            settle()
        }
        val remoteMatchID = GameManager.game.remoteMatchID!!
        settleUntil {
            activity.supportFragmentManager.findFragmentByTag("DoubleYourScoreTillMidnightDialogFragment")?.view?.findViewById<View>(R.id.noThanksBtn)?.performClick()
            EndGameAndScores.isCurrentlyOnScreen()
        }
        // Closing the scores completes the match on the server. Afterwards the starter opens, as
        // it does with an empty list, so the match is no longer listed.
        dialogView("endGameAndScoreDialog").findViewById<View>(R.id.closeButton)!!.performClick()
        settleUntil { server.matches.getValue(remoteMatchID).status == "completed" }
        click(R.id.playSingleGameOnlineBtn)
        settleUntil { OnlineMatchStarterFragment.eventualOnlineMatchStarterFragment != null }
    }

    /** Bob deals a score match, so Alice plays first: left with three fives, she lays them, taps Done and wins it. */
    private fun aliceWinsAScoreMatchAgainstBob(): View {
        aliceAcceptsBobsInvitation("score") {
            // dealerIndex, a private field of the server's match, is set to 0 by reflection before
            // Alice accepts.
            CardsServerStandIn.OnlineMatch::class.java.getDeclaredField("dealerIndex").apply { isAccessible = true }.setInt(server.matches.getValue(it), 0)
        }
        val game = GameManager.game
        settleUntil { game.eventualCurrentPlayer === game.southPlayer }
        val fives = game.pack.cards.filter { it.value == CCardValue.five }.distinctBy { it.color }.take(3)
        game.pack = CPack(game.pack.cards - fives.toSet() + game.southPlayer.hand.cards)
        game.southPlayer.hand = CPack(fives)
        GameCardsRenderer.eventualGameCardsRenderer!!.fullRendering(game, false)
        // The meld is laid by executing a createNewMeld move with the three UIDs through
        // GameManager instead of by dragging.
        GameManager.execute(game.southPlayer.playerID, CPlayerMove(CPlayerMoveType.createNewMeld).apply { createNewMeld_newMeldCardsUIDS = fives.map { it.UID } }) {}
        settle(2)
        val done = activity.findViewById<View>(R.id.doneBtn)!!
        val time = SystemClock.uptimeMillis()
        // The touches hit the Done button at (1, 1) in its own coordinates.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { done.dispatchTouchEvent(MotionEvent.obtain(time, time, it, 1F, 1F, 0)) }
        settleUntil {
            activity.supportFragmentManager.findFragmentByTag("DoubleYourScoreTillMidnightDialogFragment")?.view?.findViewById<View>(R.id.noThanksBtn)?.performClick()
            EndGameAndScores.isCurrentlyOnScreen()
        }
        val scores = dialogView("endGameAndScoreDialog")
        // The scores show the indicator that the next game button will be pressed by itself.
        assertEquals(View.VISIBLE, scores.findViewById<View>(R.id.playNextGameBtnWillBeAutoPressedIndicator)!!.visibility)
        return scores
    }

    @Test
    fun anOnlineScoreMatchWonAgainstBobGoesOnToTheNextMatchByItselfOnTheMainThread() {
        start()
        aliceWinsAScoreMatchAgainstBob()
        val game = GameManager.game
        val dealer = game.dealer
        // The press falls due while the main thread, which owns the views, is busy: it waits for it.
        Thread.sleep(ModConstants.pressAutomaticallyNextMatchOfScoreGameButtonTimeout + 500)
        assertEquals(dealer, game.dealer)
        settleUntil { !EndGameAndScores.isCurrentlyOnScreen() }
        // Once the looper runs the press, the next match is dealt by the player after the previous
        // dealer.
        assertEquals(game.playerAfter(dealer), game.dealer)
    }

    @Test
    fun anOnlineScoreMatchsNextMatchTappedAfterAModelUpdateStartsOnce() {
        start()
        val scores = aliceWinsAScoreMatchAgainstBob()
        val game = GameManager.game
        val dealer = game.dealer
        // A model update reaches the observers before the tap. After the tap, the time at which
        // the automatic press was due passes, and the dealer must move on by exactly one player,
        // so the next match starts only once.
        NotificationCenter.post(NotificationType.ONMDGameManagerGameModelUpdated)
        settle(1)
        scores.findViewById<View>(R.id.nextGameButton)!!.performClick()
        // Past the time the press was due.
        Thread.sleep(ModConstants.pressAutomaticallyNextMatchOfScoreGameButtonTimeout + 500)
        settle(2)
        assertEquals(game.playerAfter(dealer), game.dealer)
    }

    @Test
    fun aPlayNowMatchingGoesOnAfterTheAppIsLeftAndReturnedTo() {
        start()
        click(R.id.playSingleGameOnlineBtn)
        if (Settings.waitForARealPlayerInsteadOfAssigningAnAutomaWhenNoneIsAvailableForOnlineGame) click(R.id.automasEnabledBtn)
        // Alice leaves the app right after Play, before the automas take the empty seats, and comes back.
        OnlineMatchStarterFragment.eventualOnlineMatchStarterFragment!!.view!!.findViewById<View>(R.id.playBtn)!!.performClick()
        app.pause().stop()
        settle()
        app.start().resume()
        settleUntil { dealtGame() }
    }

    @Test
    fun aTapOnTheRowBelowASwipedOneResumesItsMatch() {
        start()
        // Two waiting matches are created 5 ms apart, and the swipe on row 0 deletes first, so the
        // list shows first above second.
        val (first, second) = List(2) { aliceWaitsOnHerOtherDevice().also { Thread.sleep(5) } }
        val list = openTheMatchesList()
        (list.adapter as OnlineMatchesSelectorItemRecyclerViewAdapter).remove(0)
        settleUntil { server.matches.getValue(first).status == "deleted" }
        // Row 0 is now the former second row, and tapping it must attach to second.
        list.getChildAt(0).findViewById<View>(R.id.entry)!!.performClick()
        settleUntil { GameManager.eventualGame?.remoteMatchID == second }
    }

    @Test
    fun theMatchesListShowsItsMatchesAgainWhenTheActivityIsRecreated() {
        start()
        aliceWaitsOnHerOtherDevice()
        openTheMatchesList()
        // recreate builds a new activity whose fragment manager restores the dialog fragment, and
        // its list must show the one waiting match again.
        app.recreate()
        settle()
        assertEquals(1, dialogView("OnlineMatchesSelectorFragment").findViewById<RecyclerView>(R.id.matchesList)!!.adapter!!.itemCount)
    }

    @Test
    fun aResumeRequestIsDoneWithWhenRefusedDuringAnOfflineGame() {
        start()
        activity.findViewById<View>(R.id.playSingleGameOfflineBtn)!!.performClick()
        // Stops as soon as the game exists, before the looper runs further tasks, so the next line
        // changes the dealer early.
        runTasksUntil { GameManager.eventualGame != null }
        // South plays first and his turn waits for him, so that no change of the game closes the alert while it is open.
        GameManager.game.dealer = GameManager.game.players.last()
        settleUntil { GameManager.game.infos.substatus == CGameSubstatus.playerTurnInProgress && GameManager.game.eventualCurrentPlayer === GameManager.game.southPlayer }
        settle()
        val remoteMatchID = bobAsksAliceToResumeTheirSuspendedMatch()
        // Waits for the alert that asks whether to suspend the offline game and accept the resume.
        settleUntil { AlertWrapper.isShowingAlert(localized(R.string.YouReceivedAnInivtaionToResumeASuspendedOnlineGameDoYouWantToSuspendCurrentGameThenAcceptTitle)) }
        // The negative answer refuses: the server records the refusal on a seat, and the listener
        // must no longer be processing a resume.
        answerLatestAlert(DialogInterface.BUTTON_NEGATIVE)
        settleUntil { server.matches.getValue(remoteMatchID).seats.any { it.refusedResume } }
        assertFalse(ModONMRemoteNotificationsListener.isAlreadyProcessingRemoteResumeFromSuspension())
    }

    @Test
    fun aResumeRequestIsDoneWithWhenRefusedDuringAnOnlineGame() {
        start()
        playNowWithAutomas()
        // During an online game the request is refused with no alert answered, and the listener
        // ends its processing.
        val remoteMatchID = bobAsksAliceToResumeTheirSuspendedMatch()
        settleUntil { server.matches.getValue(remoteMatchID).seats.any { it.refusedResume } }
        assertFalse(ModONMRemoteNotificationsListener.isAlreadyProcessingRemoteResumeFromSuspension())
    }

    @Test
    fun snapshotsOfAMatchStillBeingAttachedAddNoFurtherListeners() {
        start()
        val remoteMatchID = aliceWaitsOnHerOtherDevice()
        val results = mutableListOf<SynchedRemoteMatchResult>()
        fun serverWritesTheMatch() = runBlocking {
            ModCardsServer.onlineMatch2Service.matchAction("refreshmatchingtime", playerID = "g42", remoteMatchID = remoteMatchID, vendorID = "other")
        }
        ONMSOnlineMatch2FirestoreAPI.attachToRemoteMatch(remoteMatchID) { results += it }
        // The match document changes before its first snapshot is taken in, then the players document before its first one.
        runTasksUntil { ONMSOnlineMatch2FirestoreAPI.matchDocumentListener != null }
        // Each write happens once a listener exists but before its first snapshot has been taken
        // in.
        serverWritesTheMatch()
        runTasksUntil { ONMSOnlineMatch2FirestoreAPI.matchPlayersDocumentListener != null }
        serverWritesTheMatch()
        settle()
        // Exactly one result, the attach success: the extra changes add neither listeners nor
        // results.
        assertEquals(listOf(SynchedRemoteMatchSuccess.remoteModelAttachedAndSynchedWithLocalModel), results.map { it.success })
        // Once detached, later changes of the match reach no listener.
        ONMSOnlineMatch2FirestoreAPI.detachFromRemoteMatch("test")
        settle(2)
        serverWritesTheMatch()
        settle(2)
        // Both snapshots are cleared by the detach and stay empty after the later write.
        assertNull(ONMSOnlineMatch2FirestoreAPI.matchDocumentSnapshot)
        assertNull(ONMSOnlineMatch2FirestoreAPI.matchPlayersDocumentSnapshot)
    }

    @Test
    fun remoteMessagesWhileMovesExecuteLeaveOneResurrectionTimerThatADetachStops() {
        start()
        playNowWithAutomas()
        val remoteMatchID = GameManager.game.remoteMatchID!!
        val failures = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Records uncaught exceptions from any thread, such as assertion failures in the app's
        // timers; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(failures) { failures += e } }
        try {
            // Received moves are executing while the match's documents change three times.
            GameManager.remotePlayerCommandsProcessor.setSuspended(true)
            repeat(3) {
                // Each write changes the match's documents and is followed by one settle round.
                runBlocking { ModCardsServer.onlineMatch2Service.matchAction("refreshmatchingtime", playerID = "g42", remoteMatchID = remoteMatchID, vendorID = "test") }
                settle(1)
            }
            ONMSOnlineMatch2FirestoreAPI.detachFromRemoteMatch("test")
            settle(1)
            // Real time passes after the detach, for any timers on other threads.
            Thread.sleep(2500)
            // The detach must have stopped the resurrection timer, and no thread may have failed
            // an assertion.
            assertNull(ONMSOnlineMatch2FirestoreAPI.incomingFirestoreMessagesProcessorResurrectionTimer)
            assertEquals(emptyList<Throwable>(), synchronized(failures) { failures.filterIsInstance<AssertionError>() })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun attachingToAnotherMatchWhileAWriteIsPendingKeepsTheNewMatch() {
        start()
        playNowWithAutomas()
        val playedMatchID = GameManager.game.remoteMatchID!!
        val waitingMatchID = aliceWaitsOnHerOtherDevice()
        // A turn this device played is in the store but not yet acknowledged when Alice leaves the match for another.
        runTasksUntil(20000) { ONMSOnlineMatch2FirestoreAPI.matchPlayersCommandsDocumentSnapshot?.metadata?.hasPendingWrites() == true }
        // The game is destroyed without detaching, and the new attach must then succeed once and
        // keep Firebase's user signed in.
        GameManager.destroy()
        val results = mutableListOf<SynchedRemoteMatchResult>()
        ONMSOnlineMatch2FirestoreAPI.attachToRemoteMatch(waitingMatchID) { results += it }
        settle()
        assertEquals(listOf(SynchedRemoteMatchSuccess.remoteModelAttachedAndSynchedWithLocalModel), results.map { it.success })
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        // The match left no longer reaches the documents kept.
        runBlocking { ModCardsServer.onlineMatch2Service.matchAction("refreshmatchingtime", playerID = "g42", remoteMatchID = playedMatchID, vendorID = "test") }
        settle(2)
        // A write to the played match must not replace the kept snapshot, which still names the
        // waiting match.
        assertEquals(waitingMatchID, ONMSOnlineMatch2FirestoreAPI.matchDocumentSnapshot!!.getString("remoteMatchID"))
    }
}
