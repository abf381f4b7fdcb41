/*
 * Receives Firebase Cloud Messaging data messages and routes each one by its "messageIdentifier"
 * value to one of three handlers: online game invitations, info messages, and requests to resume a
 * suspended online match. Payloads arrive either as a string map from onMessageReceived or as a
 * Bundle from other callers, and both feed one private dispatcher that drops unknown identifiers
 * and repeated messages. Invitation and resume handling each set a companion-level processing
 * flag, block UI interaction through the main looper and arm a timeout on a shared Timer. The
 * matching notifyCompleted... method later cancels that timeout, clears the flag and unblocks
 * interaction. Between those calls the handlers check the addressed player ID, run an online
 * precheck and then refuse automatically, ask the user through an alert, or post an acceptance
 * event to NotificationCenter, depending on whether a game is in progress and in which mode.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.telvezo.android.cards.App
import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameMode
import com.telvezo.android.cards.gui.menu.MainMenuFragment
import com.telvezo.android.cards.gui.onlinegamestarter.OnlineMatchStarterFragment
import com.telvezo.android.cards.startupmanager.modules.ModAskConsentGoogleCMP
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.startupmanager.modules.ModPlayOnline
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.automaticallyRefuseOnlineGameInvitationsWhilePalyingOffline
import com.telvezo.android.cards.utils.AlertWrapper
import com.telvezo.android.cards.utils.RemoteEventLogger
import com.telvezo.android.cards.utils.ViewControllersDismissers
import com.telvezo.android.cards.utils.beginIgnoringInteractionEventsIfNecessary
import com.telvezo.android.cards.utils.endIgnoringInteractionEventsIfNecessary
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.schedule

/**
 * The service instance only logs tokens and forwards incoming messages. All processing state lives
 * in the companion object, so it is shared by every instance and by callers that use the companion
 * methods directly.
 */
class ModONMRemoteNotificationsListener : FirebaseMessagingService() {

    /**
     * These flags and timer handles are touched from the FCM service thread, from the main looper
     * (delayed and posted work) and from the timeout Timer thread.
     */
    companion object {

        /**
         * Set while an invitation is being handled. It is cleared by
         * notifyCompletedProcessingInvitationIfNecessary, including when the timeout timer fires.
         */
        internal var processingRemoteInvitation = false
        /**
         * Handle of the pending invitation timeout. startProcessingInvitation replaces it and
         * notifyCompletedProcessingInvitationIfNecessary cancels and nulls it, so through these
         * methods at most one invitation timeout is pending.
         */
        private var processingRemoteInvitationTimeoutTimer: TimerTask? = null


        /**
         * Resume-from-suspension counterpart of processingRemoteInvitation.
         * startProcessingResumeFromSuspension sets it, and
         * notifyCompletedProcessingResumeFromSuspensionIfNecessary clears it, either through a
         * direct call or when its timeout fires.
         */
        internal var processingRemoteResumeFromSuspension = false
        /**
         * Pending resume timeout, managed like the invitation one but independently of it, so an
         * invitation and a resume request can each have a timeout pending at the same time.
         */
        private var processingRemoteResumeFromSuspensionTimeoutTimer: TimerTask? = null

        /** The one thread that runs both timeouts; a cancelled timeout only leaves it. */
        private val timeoutsTimer = Timer("ModONMRemoteNotificationsListenerTimeouts", true)


        /**
         * Payload key whose value selects the handler. The dispatcher ignores the message when
         * this key is missing or its value matches no APNMessageIdentifier.
         */
        private const val kAPNMessageIdentifier = "messageIdentifier"
        /**
         * Payload key for an optional per-message UUID, used together with the Google message ID
         * to detect duplicates.
         */
        private const val kTelvezoMessageUUID = "telvezoMessageUUID"

        // Invitation params
        private const val kRemoteMatchID = "remoteMatchID"
        /**
         * Payload value naming a string resource, resolved with localized() to build the title of
         * the accept/refuse alert.
         */
        private const val kLocalizedAlertTitleKey = "localizedAlertTitleKey"
        /**
         * Resource key for the alert message. Only the literal "%1$s" in the resolved text is
         * replaced with the inviter or unsuspender alias.
         */
        private const val kLocalizedAlertMessageKey = "localizedAlertMessageKey"
        private const val kApplicationWasInForeground = "applicationWasInForeground"

        /**
         * Alias of the inviting player, inserted into the accept/refuse alert message.
         */
        private const val kInviterAlias = "inviterAlias"
        /**
         * Game type, copied as a string into the invitation parameters without being parsed here.
         */
        private const val kGametype = "gametype"
        /**
         * Acceptance deadline, sent as a decimal long string and passed straight to Date(Long), so
         * it is read as milliseconds since the epoch.
         */
        private const val kInvitationsAcceptedTillTime = "invitationsAcceptedTillTime"
        /**
         * Player ID the invitation is addressed to. It is compared with
         * ModGooglePlayGames.playerID, and invitations for any other player are dropped.
         */
        private const val kInviteePlayerId = "inviteePlayerId"
        /**
         * Player count, sent as a decimal string and parsed with toInt(). A missing or non-numeric
         * value throws.
         */
        private const val kPlayersCountKey = "playersCount"


        // ResumeFromSuspension params
        private const val kUnsuspenderAlias = "unsuspenderAlias"
        /**
         * Deadline for the resume request, sent as a decimal long string and parsed with toLong().
         * A non-numeric value throws NumberFormatException.
         */
        private const val kResumeFromSuspendAcceptedTillTime = "resumeFromSuspendAcceptedTillTime"
        /**
         * Player ID the resume request is addressed to. It is checked against the signed-in player
         * in the same way as kInviteePlayerId.
         */
        private const val kSuspendeePlayerId = "suspendeePlayerId"

        // Info message params
        private const val kInfoMessage = "infoMessage"
        /**
         * Optional UUID of an info message. When it is present and not empty, its receipt time is
         * written to the default shared preferences.
         */
        private const val kInfoMessageUUID = "infoMessageUUID"

        /**
         * Holds both Google message IDs and telvezo UUIDs in one set. It lives only in memory,
         * so duplicates are detected only within the current process.
         */
        private val alreadyProcessedMessages = mutableSetOf<String>()

        /**
         * Reports true from startProcessingInvitation until the next invitation completion call,
         * whether that call comes from a handler or from the timeout.
         */
        fun isAlreadyProcessingRemoteInvitation(): Boolean {
            return processingRemoteInvitation
        }

        /**
         * Reports true from startProcessingResumeFromSuspension until the next resume completion
         * call or its timeout.
         */
        fun isAlreadyProcessingRemoteResumeFromSuspension(): Boolean {
            return processingRemoteResumeFromSuspension
        }

        /**
         * Thin wrapper that sends info-message text and the automatic-refusal notice for resume
         * requests through ErrorAlert.
         */
        private fun showDynamicAlert(message: String) {
            ErrorAlert.show(message)
        }

        /**
         * Entry point for messages from onMessageReceived. It copies the string map into a Bundle
         * so that both entry points share one dispatcher, and it marks the message as received in
         * the foreground.
         */
        fun processForegroundMessageReceivedIfNecessary(
            map: Map<String, String>, googleMessageID: String?
        ) {
            val bundle = Bundle()
            // Every value is stored with putString, so the handlers read values back with
            // getString and parse numbers themselves.
            for (entry in map.entries) {
                bundle.putString(entry.key, entry.value)
            }
            // Passing true skips the wait view and the 5-second authentication delay, and lets the
            // no-game branches ask for confirmation before accepting.
            processBackgroundMessageReceivedIfNecessary(bundle, true, googleMessageID)
        }

        /**
         * Entry point for payloads that other callers supply as a Bundle. These payloads are
         * treated as received while the app was in the background.
         */
        fun processBackgroundMessageReceivedIfNecessary(extras: Bundle?, googleMessageID: String?) {

            // A null Bundle is ignored, so callers can pass extras without checking them first.
            if (extras == null) return

            processBackgroundMessageReceivedIfNecessary(extras, false, googleMessageID)
        }

        /**
         * Shared dispatcher. It validates the identifier, records the message IDs, then picks a
         * handler. IDs are recorded before dispatch, so a second delivery is dropped even while
         * the first is still being handled.
         */
        private fun processBackgroundMessageReceivedIfNecessary(
            extras: Bundle, wasInForeground: Boolean, googleMessageID: String?
        ) {
            // The identifier is validated before any ID is recorded, so a message with a missing
            // or unknown identifier never enters alreadyProcessedMessages.
            val messageIdentifier = extras.getString(kAPNMessageIdentifier) ?: return
            val apnMessageIdentifier =
                APNMessageIdentifier.fromString(messageIdentifier) ?: return
            // The same push can reach this class twice: once through onMessageReceived and once
            // through the extras of a launch intent. The Google message ID catches repeats of one
            // delivery. The telvezo UUID catches the same logical message arriving under a
            // different or null Google ID.
            if (googleMessageID != null) {
                // Example: a push with ID "A" first arrives through onMessageReceived and "A" is
                // added to the set. When the same delivery is passed in again with "A",
                // contains("A") is true and the method returns.
                if (alreadyProcessedMessages.contains(googleMessageID))
                    return
                // The Google ID is added before the UUID is checked, so a message whose UUID is a
                // repeat still leaves its own, new Google ID in the set.
                alreadyProcessedMessages.add(googleMessageID)
            }
            val telvezoMessageUUID = extras.getString(kTelvezoMessageUUID)
            if (telvezoMessageUUID != null) {
                // Catches a repeat that arrives with a different or null Google ID, as long as the
                // payload carries the same UUID.
                if (alreadyProcessedMessages.contains(telvezoMessageUUID))
                    return
                alreadyProcessedMessages.add(telvezoMessageUUID)
            }
            // The when covers all three enum values, so every recognised identifier reaches a
            // handler.
            when (apnMessageIdentifier) {
                // In the background case, the invitation is handled inside the callback of the
                // main menu's wait view, so it proceeds only when a main menu fragment exists. In
                // the foreground case it is handled directly.
                APNMessageIdentifier.invite2 -> if (!wasInForeground) MainMenuFragment.eventualMainMenuFragment?.showWaitPleaseView {
                    processIncomingOnlineGameInvitation(
                        extras, wasInForeground
                    )
                } else processIncomingOnlineGameInvitation(
                    extras, wasInForeground
                )

                // Info messages need no processing flag, wait view or authentication, so they are
                // handled at once whatever the foreground state.
                APNMessageIdentifier.infomessage -> processIncomingInfoMessage(extras)
                // Resume requests use the same foreground and background split as invitations.
                APNMessageIdentifier.resumesuspended -> if (!wasInForeground) MainMenuFragment.eventualMainMenuFragment?.showWaitPleaseView {
                    processIncomingOnlineGameAskToResumeSuspendedGame(
                        extras, wasInForeground
                    )
                } else processIncomingOnlineGameAskToResumeSuspendedGame(
                    extras, wasInForeground
                )
            }
        }

        /**
         * Cancelling a TimerTask that has already run has no effect, so this can be called whether
         * or not a timeout is pending.
         */
        private fun resetEventualInvitationTimeoutTimer() {
            processingRemoteInvitationTimeoutTimer?.cancel()
            processingRemoteInvitationTimeoutTimer = null
        }

        private fun createInvitationTimeoutTimer() {
            // The timeout is the online starter's refresh timeout plus the extra delay from
            // ModConstants. Timer.schedule reads the sum as milliseconds.
            val invitationHandlingTimeout = OnlineMatchStarterFragment.timeoutToRefreshMatchingMatchStartTimeOrBeforeAutomaAssignmentsInsteadOfRealPlayers() + ModConstants.someExtraTimeForTelephoneCallSwitchToAnotherAppAndNetworkDelay
            // The task runs on the Timer's own thread.
            // notifyCompletedProcessingInvitationIfNecessary posts its UI work to the main
            // looper, so that is acceptable.
            processingRemoteInvitationTimeoutTimer = timeoutsTimer.schedule(invitationHandlingTimeout) {
                // Called with no notification type, so a timeout clears the flag and unblocks
                // interaction without posting any NotificationCenter event.
                notifyCompletedProcessingInvitationIfNecessary()
            }
        }


        /**
         * Must run before any invitation handling. It sets the flag, blocks interaction and
         * re-arms the timeout, and the later completion call undoes each of these.
         */
        private fun startProcessingInvitation() {
            processingRemoteInvitation = true
            // Blocking is posted rather than called directly, because this can run on the FCM
            // worker thread and the UI work must happen on the main looper.
            Handler(Looper.getMainLooper()).post {
                beginIgnoringInteractionEventsIfNecessary()
            }
            // Cancels any timeout left by an earlier invitation before arming a new one, so the
            // earlier timer cannot end the current invitation early.
            resetEventualInvitationTimeoutTimer()
            createInvitationTimeoutTimer()
        }

        /**
         * Ends invitation handling. Only the call that actually clears the flag posts
         * notificationType. Later calls, including the timer's, only post another interaction
         * unblock.
         */
        fun notifyCompletedProcessingInvitationIfNecessary(notificationType: NotificationType? = null) {
            resetEventualInvitationTimeoutTimer()
            if (processingRemoteInvitation) {
                processingRemoteInvitation = false
                Handler(Looper.getMainLooper()).post {
                    endIgnoringInteractionEventsIfNecessary()
                    if (notificationType != null) {
                        NotificationCenter.post(notificationType)
                    }
                }
            } else {
                // Interaction is unblocked here as well, so a call made after the flag was already
                // cleared still re-enables input.
                Handler(Looper.getMainLooper()).post {
                    endIgnoringInteractionEventsIfNecessary()
                }
            }
        }

        /**
         * Gate between receiving an invitation and processing it. Only a player connected to both
         * Google Play Games and the server continues, with acceptAfterOfflineGameSuspension set to
         * false for this first pass.
         */
        private fun proceedIfAuthenticated(bundle: Bundle, applicationWasInForeground: Boolean) {
            val authenticationStatus = ModGooglePlayGames.authenticationStatus()
            @Suppress("KotlinConstantConditions")
            when (authenticationStatus) {
                ModGooglePlayGames.PlayerAuthenticationStatus.connectedToGooglePlayerAndTelvezoServer -> {
                    internalProcessIncomingOnlineGameInvitation(
                        bundle, false, applicationWasInForeground
                    )
                }

                else -> {
                    // For any other status an error alert is shown. The processing flag and the
                    // interaction block are not cleared on this path, so they stay in place until
                    // the invitation timeout fires.
                    ErrorAlert.show(localized(R.string.cannotAcceptOnlineGameInvitationYouAreNotYetConnectedToGameCenter),
                        2500)
                }
            }
        }

        /**
         * Starts an invitation. It marks processing first, then checks authentication at once in
         * the foreground, or five seconds later on the main looper in the background.
         */
        internal fun processIncomingOnlineGameInvitation(
            extras: Bundle, applicationWasInForeground: Boolean
        ) {
            // Called before the delay, so the flag, the interaction block and the timeout also
            // cover the 5-second wait.
            startProcessingInvitation()
            if (applicationWasInForeground) {
                proceedIfAuthenticated(extras, applicationWasInForeground)
            } else {
                // If the application was launched from background we give more time to the local
                // player to authenticate before processing the invitation
                Handler(Looper.getMainLooper()).postDelayed({
                    // Runs on the main looper after the delay. The authentication status checked
                    // is the one at that moment, not at receipt.
                    proceedIfAuthenticated(extras, applicationWasInForeground)
                }, 5000) // wait 5 seconds
            }
        }

        /**
         * Accepting only posts a NotificationCenter event, with the invitation params passed as
         * their toString() text under "invitationParams". Presented screens are dismissed first,
         * and the consent check decides between the posting lambda and the empty one, which posts
         * nothing.
         */
        private fun acceptInvitation(params: ReceivedOnlineGameInvitationParams) {
            ViewControllersDismissers.dismissEventualPresentedViewControllers {
                // If there is no main menu fragment, or it has no context, nothing is posted.
                MainMenuFragment.eventualMainMenuFragment?.context?.let { context ->
                    ModAskConsentGoogleCMP.proceedOnlyIf_PurchasedOrGaveConsent_Or_NotPurchasedAndNotGaveConsentAndThisIsHisFirstMatchToday(
                        context,
                        {
                            NotificationCenter.post(
                                NotificationType.ModONMRemoteNotificationsListener_AcceptedOnlineGameInvitaionNotification,
                                mapOf("invitationParams" to params.toString()))
                        },
                        {})
                }
            }
        }

        /**
         * Core invitation logic. After checking the addressee and parsing the payload, it runs the
         * online precheck. The success callback chooses between automatic refusal, asking to
         * suspend an offline game, asking to accept, and accepting directly. After the user agrees
         * to suspend, the method calls itself with acceptAfterOfflineGameSuspension=true, and in
         * that pass the no-game branches accept without showing an alert.
         */
        internal fun internalProcessIncomingOnlineGameInvitation(
            extras: Bundle, acceptAfterOfflineGameSuspension: Boolean, applicationWasInForeground: Boolean
        ) {
            // A payload with no addressee returns without a completion call, so the flag stays set
            // until the timeout.
            val inviteePlayerId = extras.getString(kInviteePlayerId) ?: return
            // On a mismatch, the automatic-refusal notification is posted and processing ends.
            // GameManager.refuseInvitationToPlayGameOnline is not called on this path.
            if (ModGooglePlayGames.playerID != inviteePlayerId) {
                // The google player who was invited is not the logged player
                // so the invitation is automatically refused
                RemoteEventLogger.logEvent(
                    "ReceivingInvitationForADisconnectedPlayerID",
                    mapOf(

                        "class" to "ModONMOnlineMatchNotificationsManager",
                        "method" to "processIncomingOnlineGameInvitation"))
                notifyCompletedProcessingInvitationIfNecessary(NotificationType.ModONMRemoteNotificationsListener_AutomaticallyRefusedOnlineGameInvitationNotification)
                return
            }
            // Every remaining field is required. A missing key makes !! throw before the precheck
            // runs.
            val remoteMatchID = extras.getString(kRemoteMatchID)!!
            val gameType = extras.getString(kGametype)!!
            val inviterAlias = extras.getString(kInviterAlias)!!
            val invitationsAcceptedTillTime = extras.getString(kInvitationsAcceptedTillTime)!!
            // Example: "123456" becomes Date(123456L), which is 123456 milliseconds after the
            // epoch.
            val acceptedTillTime = Date(invitationsAcceptedTillTime.toLong())
            val localizedAlertTitleKey = extras.getString(kLocalizedAlertTitleKey)!!
            val localizedAlertMessageKey = extras.getString(kLocalizedAlertMessageKey)!!
            // Example: "4" gives a playersCount of 4.
            val playersCount = extras.getString(kPlayersCountKey)!!.toInt()
            val params = ReceivedOnlineGameInvitationParams(applicationWasInForeground,
                remoteMatchID,
                gameType,
                inviterAlias,
                acceptedTillTime,
                localizedAlertTitleKey,
                localizedAlertMessageKey,
                playersCount
            )

            // Shared failure handler for the precheck. It ends processing with the precheck-failed
            // notification, then refuses the match through GameManager.
            val errorAction = {
                notifyCompletedProcessingInvitationIfNecessary(NotificationType.ModONMRemoteNotificationsListener_PrecheckOnlineGameIsPossibleFailedNotification)
                // Play online is not possible
                GameManager.refuseInvitationToPlayGameOnline(params.remoteMatchID)
            }

            // The precheck takes a success callback and errorAction. The success branches below
            // decide by GameManager.eventualGame at the moment the callback runs.
            ModPlayOnline.precheckPlayOnlineGameIfPossible({
                val eventualGame = GameManager.eventualGame
                if (eventualGame != null) {
                    // A game whose gameIsInProgress is false is handled like having no game at
                    // all, which is why the two no-game branches below are the same.
                    if (eventualGame.infos.gameIsInProgress) {
                        // For an offline game in progress, the checks apply in this order: already
                        // refused once during this game, then the user setting to refuse
                        // automatically, then asking the user.
                        if (eventualGame.infos.mode == CGameMode.offline) {
                            // we have an offline match in progress
                            if (eventualGame.infos.refusedPreviousInvitationWhileThisOfflineGameIsInProgress == true) {
                                // We already refused an invitation while having this offline game in progress
                                // So we automatically refuse current invitation
                                notifyCompletedProcessingInvitationIfNecessary(NotificationType.ModONMRemoteNotificationsListener_AutomaticallyRefusedOnlineGameInvitationNotification)
                                // The == true test above treats a null flag as not yet refused.
                                GameManager.refuseInvitationToPlayGameOnline(params.remoteMatchID)
                                return@precheckPlayOnlineGameIfPossible

                            } else if (Settings.automaticallyRefuseOnlineGameInvitationsWhilePalyingOffline) {
                                // User decided to always refuse invitations while playing offline
                                // So we automatically refuse current invitation
                                notifyCompletedProcessingInvitationIfNecessary(NotificationType.ModONMRemoteNotificationsListener_AutomaticallyRefusedOnlineGameInvitationNotification)
                                // Unlike the cancel button below, this path does not mark the game
                                // as having refused an invitation, so the setting is checked again
                                // on every invitation.
                                GameManager.refuseInvitationToPlayGameOnline(params.remoteMatchID)

                            } else {
                                // We get confirmation with an alert if user wants to accept the invitation
                                // it will be refused, otherwise, game will be suspended and invitation accepted
                                val alertTitle =
                                    localized(R.string.YouReceivedAnInivtaionToPlayOnlineDoYouWantToSuspendCurrentGameThenAcceptTitle)
                                val alertMessage =
                                    localized(R.string.YouReceivedAnInivtaionToPlayOnlineDoYouWantToSuspendCurrentGameThenAcceptMessage)
                                val yesAnswer =
                                    localized(R.string.YouReceivedAnInivtaionToPlayOnlineDoYouWantToSuspendCurrentGameThenAcceptSuspend)
                                val cancelAnswer =
                                    localized(R.string.YouReceivedAnInivtaionToPlayOnlineDoYouWantToSuspendCurrentGameThenAcceptCancel)
                                // The interaction block is lifted before the alert so the user can
                                // tap it. The processing flag stays set until a button leads to a
                                // completion call.
                                Handler(Looper.getMainLooper()).post {
                                    endIgnoringInteractionEventsIfNecessary()
                                    // The yes button dismisses screens, suspends the game,
                                    // dismisses again, then re-enters this method. The cancel
                                    // button ends processing, marks the game so later invitations
                                    // are refused automatically, and refuses this one.
                                    AlertWrapper.showAlert(
                                        title = alertTitle,
                                        message = alertMessage,
                                        firstDefaultButtonTitle = yesAnswer,
                                        firstDefaultButtonHandler = {
                                            Handler(Looper.getMainLooper()).post {
                                                // Screens in front of the game are closed before
                                                // GameManager.suspendGame runs. Its completion then
                                                // closes any remaining presented screens before
                                                // re-entry.
                                                ViewControllersDismissers.dismissEventualViewControllersPresentedInFrontOfGameViewController {
                                                    GameManager.suspendGame {
                                                        Handler(Looper.getMainLooper()).post {
                                                            ViewControllersDismissers.dismissEventualPresentedViewControllers {
                                                                // Re-entry runs the addressee check and parsing
                                                                // again with the same extras. Because the flag is
                                                                // still set, the completion call in the no-game
                                                                // branch clears it.
                                                                internalProcessIncomingOnlineGameInvitation(
                                                                    extras,
                                                                    acceptAfterOfflineGameSuspension = true,
                                                                    applicationWasInForeground = applicationWasInForeground
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        },
                                        secondDefaultButtonTitle = cancelAnswer,
                                        secondDefaultButtonHandler = {
                                            notifyCompletedProcessingInvitationIfNecessary(
                                                NotificationType.ModONMRemoteNotificationsListener_UserRefusedOnlineGameInvitationNotification
                                            )
                                            eventualGame.infos.refuseIncomingInvitationDuringEventualOfflineGameInProgress()
                                            GameManager.refuseInvitationToPlayGameOnline(params.remoteMatchID)
                                        },
                                    )
                                }
                            }
                        } else {
                            // We already have an online match in progress
                            // So we automatically refuse the invitation
                            notifyCompletedProcessingInvitationIfNecessary(
                                NotificationType.ModONMRemoteNotificationsListener_AutomaticallyRefusedOnlineGameInvitationNotification
                            )
                            // The notice is shown after processing has ended, and the server-side
                            // refusal through GameManager follows it.
                            ErrorAlert.show(localized(R.string.onlineGameInviteAutomaticallyRefused))
                            GameManager.refuseInvitationToPlayGameOnline(params.remoteMatchID)
                        }
                    } else {
                        // We don't have a game in progress. We can immediately process the invitation
                        Handler(Looper.getMainLooper()).post {
                            // Processing ends before the alert is shown, so the flag is already
                            // false while the user decides. Neither button touches it.
                            notifyCompletedProcessingInvitationIfNecessary()
                            // Example: a first pass in the foreground shows the Play/Refuse alert.
                            // A background message, or the second pass after suspension, calls
                            // acceptInvitation at once.
                            if (params.applicationWasInForeground && !acceptAfterOfflineGameSuspension) {
                                // The application was in foreground and user didn't make any choice from alert "Do you want to suspend current game then accept"
                                // Then we ask a confirmation ("Accept"/"Refuse").
                                val title = localized(params.localizedAlertTitleKey)
                                // localized() resolves the key taken from the payload, and only
                                // "%1$s" is replaced with the inviter alias.
                                val message = localized(params.localizedAlertMessageKey).replace(
                                    "%1\$s",
                                    params.inviterAlias
                                )
                                val playAnswer = localized(R.string.onlineGameInvitePlay)
                                val refuseAnswer = localized(R.string.onlineGameInviteRefuse)
                                // The refuse button only refuses through GameManager. It posts no
                                // notification, because processing has already ended.
                                AlertWrapper.showAlert(title = title,
                                    message = message,
                                    firstDefaultButtonTitle = playAnswer,
                                    firstDefaultButtonHandler = { acceptInvitation(params) },
                                    secondDefaultButtonTitle = refuseAnswer,
                                    secondDefaultButtonHandler = {
                                        GameManager.refuseInvitationToPlayGameOnline(
                                            params.remoteMatchID
                                        )
                                    })

                            } else {
                                // The application was in background or an offline game has just been suspended.
                                // So we can immediately accept invitation without any particular alert to show
                                acceptInvitation(params)
                            }
                        }
                    }
                } else {
                    // We don't have a game in progress. We can immediately process the invitation
                    Handler(Looper.getMainLooper()).post {
                        // Same handling as the in-progress-false branch above, for the case where
                        // GameManager holds no game.
                        notifyCompletedProcessingInvitationIfNecessary()
                        if (params.applicationWasInForeground && !acceptAfterOfflineGameSuspension) {
                            // The application was in foreground and user didn't make any choice from alert "Do you want to suspend current game then accept"
                            // Then we ask a confirmation ("Accept"/"Refuse").
                            val title = localized(params.localizedAlertTitleKey)
                            val message = localized(params.localizedAlertMessageKey).replace(
                                "%1\$s", params.inviterAlias
                            )
                            val playAnswer = localized(R.string.onlineGameInvitePlay)
                            val refuseAnswer = localized(R.string.onlineGameInviteRefuse)
                            AlertWrapper.showAlert(title = title,
                                message = message,
                                firstDefaultButtonTitle = playAnswer,
                                firstDefaultButtonHandler = { acceptInvitation(params) },
                                secondDefaultButtonTitle = refuseAnswer,
                                secondDefaultButtonHandler = {
                                    GameManager.refuseInvitationToPlayGameOnline(
                                        params.remoteMatchID
                                    )
                                })

                        } else {
                            // The application was in background or an offline game has just been suspended.
                            // So we can immediately accept invitation without any particular alert to show
                            acceptInvitation(params)
                        }
                    }
                }
            }, errorAction)
        }

        /**
         * Handles an info message in two independent parts: the text is shown if present, and the
         * receipt is recorded and announced if a UUID is present. A payload can trigger either
         * part alone.
         */
        fun processIncomingInfoMessage(extras: Bundle) {
            val infoMessage = extras.getString(kInfoMessage)
            if (infoMessage != null) {
                showDynamicAlert(infoMessage)
            }

            val infoMessageUUID = extras.getString(kInfoMessageUUID)
            // A missing or empty UUID skips both the write and the notification.
            if (infoMessageUUID != null && infoMessageUUID.isNotEmpty()) {
                val sp = PreferenceManager.getDefaultSharedPreferences(App.context)
                val editor = sp.edit()
                // Stored under "_infoMessageReceipt_UUID_" followed by the UUID, with milliseconds
                // since the epoch as the value. Receiving the same UUID again overwrites the
                // earlier time.
                editor.putLong("_infoMessageReceipt_UUID_$infoMessageUUID", Date().time)
                // apply() writes to disk asynchronously, but the in-memory preferences already
                // hold the value when the notification below is posted.
                editor.apply()
                // Posted only when a receipt was recorded, not for messages that carry text alone.
                NotificationCenter.post(NotificationType.ModONMRemoteNotificationsListener_InfoMessageReceivedNotification)
            }
        }

        /**
         * Same cancel-and-null step as the invitation version, applied to the resume timeout.
         */
        private fun resetEventualResumeFromSuspensionTimeoutTimer() {
            processingRemoteResumeFromSuspensionTimeoutTimer?.cancel()
            processingRemoteResumeFromSuspensionTimeoutTimer = null
        }

        private fun createResumeFromSuspensionTimeoutTimer() {
            // The duration is the same as the invitation timeout. When it fires, resume processing
            // is completed without any notification.
            val resumeHandlingTimeout = OnlineMatchStarterFragment.timeoutToRefreshMatchingMatchStartTimeOrBeforeAutomaAssignmentsInsteadOfRealPlayers() + ModConstants.someExtraTimeForTelephoneCallSwitchToAnotherAppAndNetworkDelay
            processingRemoteResumeFromSuspensionTimeoutTimer = timeoutsTimer.schedule(resumeHandlingTimeout) {
                notifyCompletedProcessingResumeFromSuspensionIfNecessary()
            }
        }

        /**
         * Unlike the invitation version, this also posts a status-changed notification when
         * processing starts. The completion method posts no counterpart.
         */
        private fun startProcessingResumeFromSuspension() {
            processingRemoteResumeFromSuspension = true
            Handler(Looper.getMainLooper()).post {
                beginIgnoringInteractionEventsIfNecessary()
                NotificationCenter.post(NotificationType.ModONMRemoteNotificationsListener_ProcessingOnlineGameResumeFromSuspendedStatusChangedNotification)
            }
            // Cancels any older resume timeout before arming a new one, so only the latest
            // request's timer can end processing.
            resetEventualResumeFromSuspensionTimeoutTimer()
            createResumeFromSuspensionTimeoutTimer()
        }

        /**
         * Unlike the invitation counterpart, interaction is unblocked only when the flag was set,
         * and no notification type can be passed.
         */
        fun notifyCompletedProcessingResumeFromSuspensionIfNecessary() {
            resetEventualResumeFromSuspensionTimeoutTimer()
            if (processingRemoteResumeFromSuspension) {
                processingRemoteResumeFromSuspension = false
                Handler(Looper.getMainLooper()).post {
                    endIgnoringInteractionEventsIfNecessary()
                }
            }
        }

        /**
         * Starts a resume request. In the background, the authentication check happens inline
         * after a 5-second delay instead of through proceedIfAuthenticated.
         */
        internal fun processIncomingOnlineGameAskToResumeSuspendedGame(
            extras: Bundle, applicationWasInForeground: Boolean
        ) {
            startProcessingResumeFromSuspension()
            if (applicationWasInForeground) {
                internalProcessIncomingOnlineGameResumeFromSuspension(
                    extras, applicationWasInForeground = applicationWasInForeground
                )
            } else {
                // If the application was launched from background we give more time to the local
                // player to authenticate before processing resume from suspension
                Handler(Looper.getMainLooper()).postDelayed({
                    // If the player is not connected after the delay, nothing runs. The flag and
                    // the interaction block last until the resume timeout fires.
                    when (ModGooglePlayGames.authenticationStatus()) {
                        ModGooglePlayGames.PlayerAuthenticationStatus.connectedToGooglePlayerAndTelvezoServer -> {
                            internalProcessIncomingOnlineGameResumeFromSuspension(
                                extras, applicationWasInForeground = applicationWasInForeground
                            )
                        }

                        else -> {
                            // The Google Play player isn't connected yet
                        }
                    }
                }, 5000) // wait 5 seconds

            }
        }

        /**
         * Dismisses presented screens, then posts the acceptance event with the params' toString()
         * text. Unlike invitation acceptance, there is no consent check and no main menu context
         * is needed.
         */
        private fun acceptResumeFromSuspension(params: ReceivedOnlineGameResumeFromSuspensionParams) {
            ViewControllersDismissers.dismissEventualPresentedViewControllers {
                NotificationCenter.post(
                    NotificationType.ModONMRemoteNotificationsListener_AcceptedOnlineGameResumeFromSuspensionNotification,
                    mapOf("resumeFromSuspensionParams" to params.toString())
                )
            }
        }

        /**
         * Resume-request counterpart of the invitation logic. It also treats a restoring game as
         * busy, does not show the suspension alert if one with the same title is already visible,
         * and posts no notification when processing ends.
         */
        internal fun internalProcessIncomingOnlineGameResumeFromSuspension(
            remoteNotificationUserInfo: Bundle,
            acceptAfterOfflineGameSuspension: Boolean = false, // true if an offline game has just been suspended
            applicationWasInForeground: Boolean
        ) {
            // A payload with no addressee returns without a completion call, so processing lasts
            // until the resume timeout.
            val suspendeePlayerId =
                remoteNotificationUserInfo.getString(kSuspendeePlayerId) ?: return
            // On a mismatch, processing ends without refusing the resume request through
            // GameManager.
            if (ModGooglePlayGames.playerID != suspendeePlayerId) {
                // The google player who was invited for resume is not the logged player
                // the actual logged player shouldn't receive the notification
                RemoteEventLogger.logEvent(
                    "ReceivingResumeFromSuspensionForADisconnectedPlayerID",
                    mapOf(

                        "class" to "ModONMOnlineMatchNotificationsManager",
                        "method" to "processIncomingOnlineGameResumeFromSuspension"))

                notifyCompletedProcessingResumeFromSuspensionIfNecessary()
                return
            }

            // The fields read with !! are required. A missing one throws before the precheck runs.
            val resumeFromSuspendAcceptedTillTime =
                remoteNotificationUserInfo.getString(kResumeFromSuspendAcceptedTillTime)!!
            val acceptedTill = resumeFromSuspendAcceptedTillTime.toLong()
            val remoteMatchID = remoteNotificationUserInfo.getString(kRemoteMatchID)!!
            val unsuspenderAlias = remoteNotificationUserInfo.getString(kUnsuspenderAlias)!!
            val acceptedTillTime = Date(acceptedTill / 1000)
            val localizedAlertTitleKey =
                remoteNotificationUserInfo.getString(kLocalizedAlertTitleKey)!!
            val localizedAlertMessageKey =
                remoteNotificationUserInfo.getString(kLocalizedAlertMessageKey)!!
            val params = ReceivedOnlineGameResumeFromSuspensionParams(applicationWasInForeground,
                remoteMatchID,
                unsuspenderAlias,
                acceptedTillTime,
                localizedAlertTitleKey,
                localizedAlertMessageKey)

            // Failure handler for the precheck. It ends processing and refuses the resume through
            // GameManager.
            val errorAction = {
                notifyCompletedProcessingResumeFromSuspensionIfNecessary()
                // Play online is not possible
                GameManager.refuseToResumeSuspensionOfGameOnline(params.remoteMatchID)
            }

            ModPlayOnline.precheckPlayOnlineGameIfPossible({
                val eventualGame = GameManager.eventualGame
                // A game counts as busy when it is in progress or isRestoring() is true. With no
                // game, or an idle one, the resume goes ahead.
                if (eventualGame != null && (eventualGame.infos.gameIsInProgress || eventualGame.infos.isRestoring())) {
                    if (eventualGame.infos.mode == CGameMode.offline) {
                        // we have an offline match in progress
                        if (eventualGame.infos.refusedPreviousResumeFromSuspensionWhileThisOfflineGameIsInProgress == true) {
                            // We already refused a resume from suspension while having this offline game in progress
                            // So we automatically refuse the current one
                            notifyCompletedProcessingResumeFromSuspensionIfNecessary()
                            // The == true test treats a null flag as not yet refused, and this
                            // check comes before the user setting.
                            GameManager.refuseToResumeSuspensionOfGameOnline(params.remoteMatchID)
                            return@precheckPlayOnlineGameIfPossible

                        } else if (Settings.automaticallyRefuseOnlineGameInvitationsWhilePalyingOffline) {
                            // User decided to always refuse invitations while playing offline
                            // So we automatically refuse current invitation
                            notifyCompletedProcessingResumeFromSuspensionIfNecessary()
                            // The same setting used for invitations also governs resume requests.
                            // This path does not mark the game as having refused.
                            GameManager.refuseToResumeSuspensionOfGameOnline(params.remoteMatchID)

                        } else {
                            // We get confirmation with an alert if user wants to accept the invitation
                            // it will be refused, otherwise, game will be suspended and invitation accepted
                            val alertTitle =
                                localized(R.string.YouReceivedAnInivtaionToResumeASuspendedOnlineGameDoYouWantToSuspendCurrentGameThenAcceptTitle)
                            val alertMessage =
                                localized(R.string.YouReceivedAnInivtaionToResumeASuspendedOnlineGameDoYouWantToSuspendCurrentGameThenAcceptMessage)
                            val yesAnswer =
                                localized(R.string.YouReceivedAnInivtaionToResumeASuspendedOnlineGameDoYouWantToSuspendCurrentGameThenAcceptSuspend)
                            val cancelAnswer =
                                localized(R.string.YouReceivedAnInivtaionToToResumeASuspendedOnlineGameDoYouWantToSuspendCurrentGameThenAcceptCancel)
                            // The interaction block is lifted on the main looper before any alert,
                            // so input is re-enabled even when the alert below is skipped.
                            Handler(Looper.getMainLooper()).post {

                                endIgnoringInteractionEventsIfNecessary()
                                // Skips the alert when one with this title is already showing, for
                                // example when a second request arrives while the first alert is
                                // open. That second request then ends only through another
                                // completion call or the timeout.
                                if (!AlertWrapper.isShowingAlert(alertTitle)) {
                                    AlertWrapper.showAlert(
                                        title = alertTitle,
                                        message = alertMessage,
                                        firstDefaultButtonTitle = yesAnswer,
                                        firstDefaultButtonHandler = {
                                            ViewControllersDismissers.dismissEventualViewControllersPresentedInFrontOfGameViewController {
                                                // Unlike the invitation path, the dismiss and
                                                // suspend callbacks are not re-posted to the main
                                                // looper.
                                                GameManager.suspendGame {
                                                    ViewControllersDismissers.dismissEventualPresentedViewControllers {
                                                        // Re-entry with
                                                        // acceptAfterOfflineGameSuspension=true, so the
                                                        // no-game branch below accepts without asking again.
                                                        internalProcessIncomingOnlineGameResumeFromSuspension(
                                                            remoteNotificationUserInfo,
                                                            acceptAfterOfflineGameSuspension = true,
                                                            applicationWasInForeground = applicationWasInForeground)
                                                    }
                                                }
                                            }
                                        },
                                        secondDefaultButtonTitle = cancelAnswer,
                                        secondDefaultButtonHandler = {
                                            notifyCompletedProcessingResumeFromSuspensionIfNecessary()
                                            eventualGame.infos.refusedPreviousResumeFromSuspensionDuringEventualOfflineGameInProgress()
                                            GameManager.refuseToResumeSuspensionOfGameOnline(params.remoteMatchID)
                                        },
                                    )
                                }
                            }
                        }
                    } else {
                        // We already have an online match in progress
                        // So we automatically refuse the invitation
                        notifyCompletedProcessingResumeFromSuspensionIfNecessary()
                        // The notice is shown after processing has ended, and the refusal through
                        // GameManager follows it.
                        showDynamicAlert(localized(R.string.onlineGameResumeFromSuspensionAutomaticallyRefused))
                        GameManager.refuseToResumeSuspensionOfGameOnline(params.remoteMatchID)
                    }
                } else {
                    // We do not have any game in progress. We can immediately resume the online match
                    Handler(Looper.getMainLooper()).post {
                        // The processing flag is cleared before the alert, so neither button needs
                        // to end processing.
                        notifyCompletedProcessingResumeFromSuspensionIfNecessary()
                        // Example: a foreground first pass shows the Resume/Refuse alert. A
                        // background message, or the pass after suspension, accepts at once.
                        if (params.applicationWasInForeground && !acceptAfterOfflineGameSuspension) {
                            // The application was in foreground and user didn't make any choice from alert "Do you want to suspend current game then accept"
                            // Then we ask a confirmation ("Accept"/"Refuse").
                            val title = localized(params.localizedAlertTitleKey)
                            val message = localized(params.localizedAlertMessageKey).replace(
                                "%1\$s", params.unsuspenderAlias
                            )
                            // The accept button uses the resume label, while the refuse label is
                            // shared with invitations.
                            val playAnswer = localized(R.string.onlineGamePlayerResumeButton)
                            val refuseAnswer = localized(R.string.onlineGameInviteRefuse)
                            AlertWrapper.showAlert(title = title,
                                message = message,
                                firstDefaultButtonTitle = playAnswer,
                                firstDefaultButtonHandler = { acceptResumeFromSuspension(params) },
                                secondDefaultButtonTitle = refuseAnswer,
                                secondDefaultButtonHandler = {
                                    GameManager.refuseToResumeSuspensionOfGameOnline(
                                        params.remoteMatchID
                                    )
                                })

                        } else {
                            // The application was in background or an offline game has just been suspended.
                            // So we can immediately accept resume from suspension without any particular alert to show
                            acceptResumeFromSuspension(params)
                        }
                    }
                }
            }, errorAction)
        }
    }

    /**
     * Log tag used by the two service callbacks below.
     */
    val TAG = "FirebaseCloudMessagingeSrvice"

    /**
     * Called when the FCM registration token is generated or updated.
     */
    override fun onNewToken(token: String) {
        // The token is logged at debug level before it is sent for registration.
        Log.d(TAG, "Refreshed token: $token")

        // Send the updated token to the server.
        ModONMOnlineMatchNotificationsRegistration.registerRemoteNotificationAvailabilityOnServer(
            token
        )
    }


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Messages with an empty data map, such as notification-only messages, are ignored.
        if (remoteMessage.data.isNotEmpty()) {
            // The whole data payload is logged at debug level before processing.
            Log.d(TAG, "Message data payload: ${remoteMessage.data}")
            // messageId may be null. In that case only the telvezo UUID can detect a duplicate.
            val googleMessageID = remoteMessage.messageId
            // Every message delivered here goes through the foreground path, whatever the app's
            // actual visibility.
            processForegroundMessageReceivedIfNecessary(remoteMessage.data, googleMessageID)
        }
    }

    /**
     * Maps the payload identifier string to a handler. Matching is exact and case-sensitive.
     */
    private enum class APNMessageIdentifier(val identifier: String) {
        invite2("invite2"), infomessage("infomessage"), resumesuspended("resumesuspended");

        companion object {
            fun fromString(identifier: String): APNMessageIdentifier? {
                // Linear search over all values. Any unmatched string returns null, and the
                // dispatcher then drops the message.
                return values().find { it.identifier == identifier }
            }
        }
    }
}
