/*
 * Names the in-app notifications. NotificationCenter uses a case's name string as the broadcast
 * action, so a poster and its observers meet only on the exact name, and renaming a case changes
 * what both sides must use. The cases carry no data: any payload travels as string extras in the
 * posted userInfo.
 */
package com.telvezo.android.cards.utils.notificationcenter

/** The in-app notifications; a broadcast's action is the case's name. */
enum class NotificationType {
    ONMDGameManagerGameModelUpdated,
    /**
     * These two cases and the one above them are distinct actions: an observer registered for one
     * does not receive a broadcast posted under another.
     */
    ONMDGameManagerGameModelUpdatedForGameCardsRendererDoNotExecuteCompletionAtVisualRenderingCompletion,
    ONMDGameManagerGameModelUpdatedForGameCardsRendererExecuteCompletionAtVisualRenderingCompletion,
    ONMDGameForceRenderingOfDiscardPileIfPossible,
    ONMDGameManagerSouthPlayerTimeoutChanged,
    ONMDJokerSelectorDidOpen,
    ONMDJokerSelectorDidClose,
    ONMOnlineMatch2Manager_FreezedPleaseTryToReloadCurrentMatch,
    ONMDGameStatsDidChange,
    ONMDModPurchaserUpdated,
    ONMDModAdvertisementsReady,
    PostGameTerminationShowRewardedAdAction_x2bonus_enabled,
    ONMDSettingsUpdatedAfterInternalModelChange,
    ONMDOnlineMatchResumeExistingGame,
    ONMDOnlineMatchStartNewGame,
    ONMDOnlineMatchGameModelIsReadyProceedToGameFragment,
    ONMDOnlineMatchInviteesDialogClosed,
    Firestore2GameModelConverter_ReceivedDataProcessingFailed,
    ModONMRemoteNotificationsListener_AcceptedOnlineGameInvitaionNotification,
    ModONMRemoteNotificationsListener_AcceptedOnlineGameResumeFromSuspensionNotification,
    ModONMRemoteNotificationsListener_AutomaticallyRefusedOnlineGameInvitationNotification,
    ModONMRemoteNotificationsListener_UserRefusedOnlineGameInvitationNotification,
    ModONMRemoteNotificationsListener_PrecheckOnlineGameIsPossibleFailedNotification,
    ModONMRemoteNotificationsListener_InfoMessageReceivedNotification,
    ModONMRemoteNotificationsListener_ProcessingOnlineGameResumeFromSuspendedStatusChangedNotification
}
