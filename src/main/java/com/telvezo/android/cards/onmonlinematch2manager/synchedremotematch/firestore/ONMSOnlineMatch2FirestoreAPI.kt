/*
 * Keeps the local card game in sync with a remote match stored as three Firestore documents in one
 * collection: the match, its players and its commands. attachToRemoteMatch signs in with a custom
 * token if needed, then chains snapshot listeners so the game model is built once all three
 * documents have arrived, and later snapshots update it. Every incoming snapshot goes through
 * processIncomingFirestoreMessage, which queues the work onto the main thread and suspends the
 * queue while the game is busy, with a repeating timer to restart it. Outgoing moves are appended
 * to the shared command list, which is written whole to the commands document. Teardown waits for
 * pending writes, then clears listeners, references, snapshots, the queue and sign-in state.
 */
package com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.firestore

import android.os.Handler
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.firestore.ktx.firestoreSettings
import com.google.firebase.ktx.Firebase
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.SynchedRemoteMatchError
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.SynchedRemoteMatchManager
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.SynchedRemoteMatchResult
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.SynchedRemoteMatchSuccess
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.firestore.firestore2gamemodel.Firestore2GameModelConverter
import com.telvezo.android.cards.onmonlinematch2manager.synchedremotematch.remotemodel.RemoteCommands
import com.telvezo.android.cards.startupmanager.modules.ModFirebase
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.utils.ologOnlineGame
import com.telvezo.android.cards.utils.operationqueue.OperationQueue
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.schedule

object ONMSOnlineMatch2FirestoreAPI : SynchedRemoteMatchManager {

    /**
     * The getter reads Firebase.firestore on every access instead of storing it in a field; the
     * settings applied in init are the only configuration made here.
     */
    val db: FirebaseFirestore
        get() = Firebase.firestore

    init {
        // Offline persistence is turned off, so match documents are not cached on disk between
        // sessions. Firestore accepts settings only before it is otherwise used, and init runs
        // before any member of this object is used.
        db.firestoreSettings = firestoreSettings {
            isPersistenceEnabled = false
        }
    }

    /**
     * Every match keeps its three documents in this one collection; their ids differ only by the
     * suffixes below.
     */
    internal val dbKeyMatchesCollection: String = "onlmatches2"

    /**
     * Appended to the remote match id to form sibling document ids; for match "abc" these give
     * "abc_players" and "abc_commands".
     */
    private val matchPlayersSuffix = "_players"
    private val matchCommandsSuffix = "_commands"
    /**
     * Status ids also embed an identity between the match id and the suffix, giving
     * "abc_<playerID>_playerstatus" or "abc_<deviceID>_devicestatus".
     */
    private val matchHumanPlayerStatusSuffix = "_playerstatus"
    private val matchDeviceStatusSuffix = "_devicestatus"

    /**
     * Local mirror of the commands document. A successful attach replaces it, as do later commands
     * snapshots that convert; pushLastPlayerExecutedMovesToRemotePlayers appends to it and writes
     * it back, and teardown destroys it.
     */
    internal var currentMatch2Commands: RemoteCommands = RemoteCommands()
    /**
     * All snapshot handling goes through this queue. processIncomingFirestoreMessage sets it
     * suspended while the game cannot take remote input, and teardown cancels its operations and
     * clears the flag.
     */
    internal var incomingFirestoreMessagesProcessorQueue = OperationQueue("incomingFirestoreMessagesProcessorQueue")
    /**
     * Handle to the most recently scheduled resurrection tick, so it can be cancelled on restart
     * or teardown.
     */
    internal var incomingFirestoreMessagesProcessorResurrectionTimer: TimerTask? = null
    /**
     * The method runs both on the caller's thread and on timer threads when a tick reschedules
     * itself; the object lock keeps the cancel-then-replace of the handle atomic.
     */
    @Synchronized
    internal fun startResurrectionTimer() {
        // Fires once after 1000 ms, then schedules the next tick before triggering the restart.
        // The chain continues until disconnectFromFirebaseIfPossibleNow cancels the task held in
        // incomingFirestoreMessagesProcessorResurrectionTimer. That field always holds the most
        // recently scheduled tick; a new start cancels it, so one chain runs at a time.
        incomingFirestoreMessagesProcessorResurrectionTimer?.cancel()
        // Each call creates a new java.util.Timer, with its own background thread, for a single
        // run 1000 ms later.
        val timerTask = Timer().schedule(1000) {
            val queueSuspended = incomingFirestoreMessagesProcessorQueue.suspended
            val weAreRestartingForAllMovesExecuted = GameManager.areThereMovesInExecutionThatDelaysEventualRemoteMovesReception
            val weAreRestartingForGameToStart = GameManager.onlineScoreGameInProgressWithCurrentMatchNotReadyToReceiveRemoteCommands
            // These checks run only when assertions are enabled; otherwise the tick goes ahead
            // whatever the flags say.
            assert(queueSuspended)
            assert(weAreRestartingForAllMovesExecuted || weAreRestartingForGameToStart)
            startResurrectionTimer()
            // Both flags were read before the restarts, so one tick can trigger both restart paths
            // in turn.
            if (weAreRestartingForAllMovesExecuted) {
                GameManager.allMovesExecutedRestartProcessingOfRemoteQueue()
            }
            if (weAreRestartingForGameToStart) {
                OnlineGamePlayCore.gameToStartRestartProcessingOfRemoteQueue()
            }
        }
        incomingFirestoreMessagesProcessorResurrectionTimer = timerTask
    }

    /**
     * The busy check happens when the work is added, so the queue is suspended before this block
     * joins it. Anything added while the game is busy waits until the queue is resumed.
     */
    internal fun processIncomingFirestoreMessage(from: String, block: () -> Unit) {
        if (GameManager.areThereMovesInExecutionThatDelaysEventualRemoteMovesReception ||
            GameManager.onlineScoreGameInProgressWithCurrentMatchNotReadyToReceiveRemoteCommands) {
            incomingFirestoreMessagesProcessorQueue.suspended = true
            // Starting the timer cancels any running chain, so repeated busy snapshots keep a
            // single ticking chain.
            startResurrectionTimer()
        }
        incomingFirestoreMessagesProcessorQueue.add {
            // The queued operation only posts to the main looper and ends right away. The block
            // itself runs later on the Android main thread, in posting order.
            Handler(Looper.getMainLooper()).post {
                block()
            }
        }
    }

    /**
     * MATCHES
     */
    // alla connessione con la partita corrente questo attributo diventa diverso da null
    private var listeningRemoteMatchID: String? = null

    /**
     * Becomes true only after a successful custom-token sign-in and false again at teardown; while
     * true, connectToFirebaseIfNecessary does not sign in again.
     */
    private var isSignedIn: Boolean = false
    /**
     * Identity mapping: the match document id is the remote match id itself, and the other ids are
     * built on top of it.
     */
    private fun match2MatchIDForMatch(remoteMatchID: String): String {
        return remoteMatchID
    }

    fun match2MatchIDForMatchPlayers(remoteMatchID: String): String {
        val match2gameID = match2MatchIDForMatch(remoteMatchID)
        return match2gameID + matchPlayersSuffix
    }

    fun match2MatchIDForMatchCommands(remoteMatchID: String): String {
        val match2gameID = match2MatchIDForMatch(remoteMatchID)
        return match2gameID + matchCommandsSuffix
    }

    /**
     * The player id is read from ModGooglePlayGames on each call, so the id depends on who is
     * signed in at that moment.
     */
    private fun match2MatchIDForMatchHumanPlayerStatus(remoteMatchID: String): String {
        val match2gameID = match2MatchIDForMatch(remoteMatchID)
        val playerID = ModGooglePlayGames.playerID
        return match2gameID + "_" + playerID + matchHumanPlayerStatusSuffix
    }

    private fun match2MatchIDForMatchDeviceStatus(remoteMatchID: String): String {
        val match2gameID = match2MatchIDForMatch(remoteMatchID)
        // The device identifier comes from ModFirebase, so each device of the same player gets its
        // own status id.
        val deviceID = ModFirebase.identifierForVendor
        return match2gameID + "_" + deviceID + matchDeviceStatusSuffix
    }
    /**
     * Set by attachToRemoteMatch once sign-in succeeds and nulled at teardown. While the commands
     * reference is null, pushes write nothing.
     */
    var matchDocumentReference: DocumentReference? = null
    var matchPlayersDocumentReference: DocumentReference? = null
    var matchPlayersCommandsDocumentReference: DocumentReference? = null

    /**
     * Latest snapshot from each listener. Queued blocks read these fields when they run, and
     * disconnectFromFirebaseIfPossible reads their metadata for pending writes.
     */
    var matchDocumentSnapshot: DocumentSnapshot? = null  // quando cancello snapshot perdo i metadati
    var matchPlayersDocumentSnapshot: DocumentSnapshot? = null  // quando cancello snapshot perdo i metadati
    var matchPlayersCommandsDocumentSnapshot: DocumentSnapshot? = null  // quando cancello snapshot perdo i metadati

    /**
     * Null until the first registration. It becomes true only when the listener is called, not
     * when it is added, and false after unregistering.
     */
    private var authStateHandlerSet: Boolean? = null
    private var authStateListener: FirebaseAuth.AuthStateListener? = null

    /**
     * The registered listener only logs auth changes; the stored reference is what
     * unregisterHandlerIfPossible later removes.
     */
    private fun registerHandlerIfNecessary() {
        if (authStateHandlerSet==true) return // Handler già registrato
        authStateListener = FirebaseAuth.AuthStateListener { auth ->
            authStateHandlerSet = true
            val user = auth.currentUser
            ologOnlineGame("ONMSOnlineMatch2FirestoreAPI.addAuthStateListener auth $auth user=$user)")
        }
        FirebaseAuth.getInstance().addAuthStateListener(authStateListener!!)
    }
    /**
     * Removes the stored listener if one exists and resets the flag so the next connect registers
     * again.
     */
    private fun unregisterHandlerIfPossible() {
        authStateListener?.let { FirebaseAuth.getInstance().removeAuthStateListener(it) }
        authStateHandlerSet = false
        ologOnlineGame("ONMSOnlineMatch2FirestoreAPI.removeAuthStateListener user=${FirebaseAuth.getInstance().currentUser})")
    }

    /**
     * Reports one of three results: authenticated at once when already signed in, authenticated or
     * authentication error after an asynchronous custom-token sign-in, or missing token when
     * ModGooglePlayGames has none.
     */
    fun connectToFirebaseIfNecessary(completion: ((result: SynchedRemoteMatchResult) -> (Unit))) {
        if (isSignedIn) {
            completion(SynchedRemoteMatchResult(success = SynchedRemoteMatchSuccess.authenticated))
        } else {
            val firebaseAuthToken = ModGooglePlayGames.firebaseAuthToken
            if (firebaseAuthToken != null) {
                registerHandlerIfNecessary()
                // The task's completion listener has no executor, so it runs on the main thread.
                FirebaseAuth.getInstance().signInWithCustomToken(firebaseAuthToken)
                    .addOnCompleteListener() { task ->
                        if (task.isSuccessful) {
                            isSignedIn = true
                            completion(SynchedRemoteMatchResult(success = SynchedRemoteMatchSuccess.authenticated))
                        } else {
                            // After a failed sign-in the auth listener is removed, so the next
                            // attempt starts from a clean registration.
                            unregisterHandlerIfPossible()
                            completion(SynchedRemoteMatchResult(failure = SynchedRemoteMatchError.authentucationError))
                        }
                    }
            } else {
                completion(SynchedRemoteMatchResult(failure = SynchedRemoteMatchError.missingAuthenticationToken))
            }
        }
    }

    fun disconnectFromFirebaseIfPossible(caller: String) {
        // ATTENDO COMPLETION DELLE WRITES E RIMUOVO LISTENER
        ologOnlineGame("*+++++++++++++++++++++++****++++++++++++++++++++ ATTENDO COMPLETION DELLE WRITES E RIMUOVO LISTENER "
                + "caller=" + caller
                + " listeningRemoteMatchID=" + (listeningRemoteMatchID?:"n.a.")
                + " eventualGameRemoteMatchID:"+(GameManager.eventualGame?.remoteMatchID?:"n.a")+" ********")
        // The check uses metadata of the cached snapshots, so it must run before
        // disconnectFromFirebaseIfPossibleNow clears them. If any document still has local writes
        // not yet acknowledged, teardown waits until they are flushed. Otherwise listeners and
        // sign-out would run with commands still unsent. An attach made meanwhile has torn this
        // connection down already, and its own one is kept.
        listeningRemoteMatchID = null
        if (matchDocumentSnapshot?.metadata?.hasPendingWrites()==true ||
                matchPlayersDocumentSnapshot?.metadata?.hasPendingWrites()==true ||
                matchPlayersCommandsDocumentSnapshot?.metadata?.hasPendingWrites()==true) {
            val listener = matchDocumentListener
            // waitForPendingWrites completes once every write issued so far has been acknowledged
            // by the backend; the listener runs whether the task succeeds or fails.
            db.waitForPendingWrites().addOnCompleteListener {
                if (matchDocumentListener === listener) disconnectFromFirebaseIfPossibleNow()
            }
        } else {
            disconnectFromFirebaseIfPossibleNow()
        }
    }

    /**
     * Order matters: the timer is cancelled before the queue is cleared and resumed, so no tick
     * restarts processing for a dead match. Listeners are removed before their references and
     * snapshots are nulled, and sign-out comes last.
     */
    private fun disconnectFromFirebaseIfPossibleNow() {
        listeningRemoteMatchID = null
        incomingFirestoreMessagesProcessorResurrectionTimer?.cancel()
        incomingFirestoreMessagesProcessorResurrectionTimer = null
        // Pending operations are dropped, then the queue is resumed so a later attach starts with
        // an empty running queue.
        incomingFirestoreMessagesProcessorQueue.cancelAllOperations()
        incomingFirestoreMessagesProcessorQueue.suspended = false
        // The destroyed object stays in currentMatch2Commands until the next successful attach
        // replaces it.
        currentMatch2Commands.destroy()
        // rimuovo i listener
        matchDocumentListener?.remove()
        matchPlayersDocumentListener?.remove()
        matchPlayersCommandsDocumentListener?.remove()
        matchDocumentListener = null
        matchPlayersDocumentListener = null
        matchPlayersCommandsDocumentListener = null
        // azzero i document reference
        matchDocumentReference = null
        matchPlayersDocumentReference = null
        matchPlayersCommandsDocumentReference = null
        // azzero il contenuto
        matchDocumentSnapshot = null
        matchPlayersDocumentSnapshot = null
        matchPlayersCommandsDocumentSnapshot = null
        unregisterHandlerIfPossible()
        // Signing out and clearing the flag forces a fresh custom-token sign-in on the next
        // attach.
        FirebaseAuth.getInstance().signOut()
        isSignedIn = false
    }

    /**
     * A non-null matchDocumentListener is what attachToRemoteMatch treats as being attached; the
     * other two are added only during attachment.
     */
    var matchDocumentListener: ListenerRegistration? = null
    var matchPlayersDocumentListener: ListenerRegistration? = null
    var matchPlayersCommandsDocumentListener: ListenerRegistration? = null

    /**
     * Completion reports a sign-in failure, a listener failure during attachment, a model creation
     * failure, or success once the game is built. It is not called when the same match is already
     * being listened to.
     */
    override fun attachToRemoteMatch(remoteMatchID: String, completion: (SynchedRemoteMatchResult) -> Unit) {
        fun alreadyListening(): Boolean {
            return matchDocumentListener != null
        }
        // Re-attaching to the match already being listened to returns without calling completion.
        // A different match, or one being detached from, first tears down the current connection
        // at once.
        if (alreadyListening()) {
            if (listeningRemoteMatchID==remoteMatchID)
                return // already listening
            else
                disconnectFromFirebaseIfPossibleNow()
        }
        // Shared by all three listener closures and by the error handler. It turns false only
        // after the game model is created, which switches every listener to update mode.
        var attaching = true // solo la prima volta attacco
        // While attaching, an error reports failure and starts teardown; after attachment, it is
        // only logged and the listeners stay in place. It returns true on error so the snapshot is
        // ignored.
        fun managedListenerErrorIfNecessary(e: FirebaseFirestoreException?): Boolean {
            // Managing :) Listen failed
            if (e == null) {
                return false // No Error
            }

            ologOnlineGame("ONMSOnlineMatch2FirestoreAPI.attachToRemoteMatch.attacchingToRemoteMatchElseListeningRemoteMatchUpdate error=" + e.toString())
            if (attaching) {
                completion(SynchedRemoteMatchResult(failure = SynchedRemoteMatchError.assignListenerToDocumentFailed))
                disconnectFromFirebaseIfPossible("attachToRemoteMatch.failure.assignListenerToDocumentFailed")
            }// else if listening we have logged and we keep on listening
            return true // true indica che c'è stato un errore e non bisogna considerare il dato
        }


        ologOnlineGame("*+++++++++++++++++++++++****++++++++++++++++++++ ATTACH TO REMOTE_MATCH: remoteMatchID:"+remoteMatchID+" eventualGameRemoteMatchID:"+(GameManager.eventualGame?.remoteMatchID?:"n.a")+" ********")

        // On failure only the failure is forwarded; no reference or listener is set up.
        connectToFirebaseIfNecessary() { result ->
            if (result.success == null) {
                completion(SynchedRemoteMatchResult(failure = result.failure))
            } else {
                // For match "abc" the three references point at documents "abc", "abc_players" and
                // "abc_commands" in the matches collection.
                matchDocumentReference = db.collection(dbKeyMatchesCollection).document(ONMSOnlineMatch2FirestoreAPI.match2MatchIDForMatch(remoteMatchID))
                matchPlayersDocumentReference = db.collection(dbKeyMatchesCollection).document(ONMSOnlineMatch2FirestoreAPI.match2MatchIDForMatchPlayers(remoteMatchID))
                matchPlayersCommandsDocumentReference = db.collection(dbKeyMatchesCollection).document(ONMSOnlineMatch2FirestoreAPI.match2MatchIDForMatchCommands(remoteMatchID))
                // Attachment is chained: the players listener is added only from the first match
                // snapshot, and the commands listener only from the first players snapshot, so the
                // game is built only once all three documents have arrived; later snapshots while
                // attaching are only kept. All three closures share the attaching flag.
                val newListener = matchDocumentReference?.addSnapshotListener { matchSnapshot, e ->
                    if (managedListenerErrorIfNecessary(e)) {
                        // do nothing now
                    } else {
                        matchDocumentSnapshot = matchSnapshot
                        if (attaching) {
                            // The null check stops a second players listener from being added when
                            // another match snapshot arrives before attachment ends.
                            if (matchPlayersDocumentListener == null) matchPlayersDocumentListener = matchPlayersDocumentReference?.addSnapshotListener { matchPlayersSnapshot, e ->
                                if (managedListenerErrorIfNecessary(e)) {
                                    // do nothing now
                                } else {
                                    matchPlayersDocumentSnapshot = matchPlayersSnapshot
                                    if (attaching) {
                                        if (matchPlayersCommandsDocumentListener == null) matchPlayersCommandsDocumentListener = matchPlayersCommandsDocumentReference?.addSnapshotListener { matchPlayersCommandsSnapshot, e ->
                                            if (managedListenerErrorIfNecessary(e)) {
                                                // do nothing
                                            } else {
                                                matchPlayersCommandsDocumentSnapshot = matchPlayersCommandsSnapshot
                                                if (attaching) {
                                                    // Set before queueing, so a re-attach to this match
                                                    // returns even while the model is still being built.
                                                    listeningRemoteMatchID = remoteMatchID
                                                    processIncomingFirestoreMessage("caller.of.Firestore2GameModelConverter.createNewCGame") {
                                                        // The fields are read when the block runs, not when
                                                        // it was queued, so it uses the newest of each
                                                        // snapshot; if teardown has nulled them, nothing is
                                                        // done.
                                                        val matchSnapshotNotNull = matchDocumentSnapshot
                                                        val matchPlayersSnapshotNotNull = matchPlayersDocumentSnapshot
                                                        val matchPlayersCommandsSnapshotNotNull = matchPlayersCommandsDocumentSnapshot

                                                        if (matchSnapshotNotNull != null && matchPlayersSnapshotNotNull != null && matchPlayersCommandsSnapshotNotNull != null) {

                                                            val result =
                                                                Firestore2GameModelConverter.createNewCGame(
                                                                    remoteMatchID,
                                                                    matchSnapshotNotNull,
                                                                    matchPlayersSnapshotNotNull,
                                                                    matchPlayersCommandsSnapshotNotNull
                                                                )
                                                            // A null remoteCommands means the conversion failed.
                                                            // attaching then stays true, so the next commands
                                                            // snapshot queues another attempt and completion can
                                                            // be called again.
                                                            if (result.remoteCommands != null) {
                                                                currentMatch2Commands = result.remoteCommands

                                                                // From here on, every listener routes its snapshots
                                                                // to the update calls below instead of the attach
                                                                // path.
                                                                attaching = false
                                                                completion(SynchedRemoteMatchResult(success = SynchedRemoteMatchSuccess.remoteModelAttachedAndSynchedWithLocalModel))
                                                            } else {
                                                                completion(SynchedRemoteMatchResult(failure = SynchedRemoteMatchError.gameModelCreationFailed))
                                                            }
                                                        }
                                                    }
                                                }
                                                else {
                                                    // After attachment each commands snapshot is
                                                    // converted; a null result keeps the previous
                                                    // command list.
                                                    matchPlayersCommandsDocumentSnapshot?.let { matchPlayersCommandsSnapshot ->
                                                        processIncomingFirestoreMessage("caller.of.updateCurrentCGame(matchPlayersCommandsSnapshot)") {
                                                            val commands =
                                                                Firestore2GameModelConverter.updateCurrentCGameWithMatchPlayersCommandsSnapshot(
                                                                    matchPlayersCommandsSnapshot
                                                                )
                                                            if (commands != null) {
                                                                currentMatch2Commands = commands
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // After attachment, players snapshots only update the
                                        // current game; the commands listener is not touched.
                                        matchPlayersDocumentSnapshot?.let { matchPlayersSnapshot ->
                                            processIncomingFirestoreMessage("caller.of.updateCurrentCGame(matchPlayersSnapshot)") {
                                                Firestore2GameModelConverter.updateCurrentCGameWithMatchPlayersSnapshot(
                                                    matchPlayersSnapshot
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Match snapshots after attachment update the current game through the
                            // same main-thread queue.
                            matchDocumentSnapshot?.let { matchSnapshot ->
                                processIncomingFirestoreMessage("caller.of.updateCurrentCGame(updateCurrentCGame(matchSnapshot:)") {
                                    Firestore2GameModelConverter.updateCurrentCGameWithMatchSnapshot(matchSnapshot)
                                }
                            }
                        }
                    }
                }
                // This stays null if the match reference is null, so alreadyListening() reports
                // false. A second attach to this match while its snapshots still arrive returns.
                matchDocumentListener = newListener
                listeningRemoteMatchID = remoteMatchID
            }
        }
    }

    /**
     * The caller and match id go only into the log; the teardown waits for pending writes like any
     * other disconnect.
     */
    override fun detachFromRemoteMatch(caller: String) {
        disconnectFromFirebaseIfPossible("detachFromRemoteMatch (called by "
                +caller
                +" remoteMatchID:" +(GameManager.eventualGame?.remoteMatchID?:"n.a")
        )
    }

    override fun pushLastPlayerExecutedMovesToRemotePlayers(
        byMovingPlayer: CPlayer,
        moves: List<CPlayerMove>,
        turnIndex: Int,
        completion: (SynchedRemoteMatchResult) -> Unit) {
        // The force-unwrap runs outside the try, so a moving player with no remote index throws to
        // the caller before anything is stored or sent.
        val command = Firestore2GameModelConverter.convert2Firestore(
            ofPlayerWithIndex = byMovingPlayer.remoteOnlinePlayerIndex!!, // va bene che sia solo il remote
            turnIndex = turnIndex,
            moves = moves,
            ofRemotePlayerPlayerID = byMovingPlayer.playerID,
            timestamp = Date()
        )
        // call local update BEFORE update remote
        currentMatch2Commands.add(command)
        try {
            // The whole command list replaces the commands document. Success is reported once the
            // write is issued, not when it is acknowledged; the catch covers only exceptions
            // thrown by the call itself. With no reference, nothing is written and success is
            // still reported.
            matchPlayersCommandsDocumentReference?.set(currentMatch2Commands)
            completion(SynchedRemoteMatchResult(success=SynchedRemoteMatchSuccess.movesSentToRemotePlayers))
        }
        catch (e: Throwable) {
            ologOnlineGame("failure in writing to matchPlayersCommandsDocumentReference error=" + e)
            completion(SynchedRemoteMatchResult(failure=SynchedRemoteMatchError.failedToSendMovesToRemotePlayers))
        }
    }
}
