/*
 * Gives each setting key a typed Kotlin property on Settings through delegation. Each property
 * below passes its own name to SettingValue, which looks up the SettingItem with that key in
 * Settings.settingsItems and reads or writes its value. Property names must therefore match the
 * keys in settingsTable character for character. The declared type must match the type of that
 * key's default, because the default picks the SharedPreferences getter and setter. A val property
 * can only be read; a var property can also be assigned, which stores the new value at once.
 */
package com.telvezo.android.cards.startupmanager.modules.settings.model

import kotlin.reflect.KProperty

/** Reads and writes a setting through the item of [Settings.settingsItems] named like the property. */
object SettingValue {
    /**
     * The item's value getter returns the stored value with the runtime type of its default. The
     * cast to T is unchecked because T is erased. A property name with no matching item makes
     * Map.getValue throw NoSuchElementException.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> getValue(thisRef: Settings, property: KProperty<*>): T =
        thisRef.settingsItems.getValue(property.name).value as T

    /**
     * Assignment goes through the setter of SettingItem.value, which converts to the default's
     * type. Assigning 3 to onlinePlayersCount stores the Int 3, and the text "1" assigned to a
     * Boolean setting becomes true because its number is 1.0. A null, or text that is not a number
     * for a numeric setting, leaves the stored value unchanged.
     */
    operator fun <T> setValue(thisRef: Settings, property: KProperty<*>, value: T) {
        thisRef.settingsItems.getValue(property.name).value = value
    }
}

/**
 * Long because the defaults in settingsTable are 0L, which selects getLong and putLong.
 */
val Settings.onmd_android_lastReleasedInternalVersion: Long by SettingValue
val Settings.minimum_required_internal_version_to_play_online_android: Long by SettingValue
val Settings.minimum_supported_android_version: Int by SettingValue
/**
 * A var property: assigning it writes through the item's setter with apply, so the next read sees
 * the new value while the disk write happens later.
 */
var Settings.onmd_shown_mesage_saying_support_for_thiis_os_version_isDismissed: Boolean by SettingValue
val Settings.adMobAskConsentEnabled: Boolean by SettingValue
val Settings.adMobAskConsentAgainAfterCompletedGamesCount: Int by SettingValue
val Settings.adMob_android_present_rewarded_interstitials_insteadof_rewarded: Boolean by SettingValue
val Settings.showRewarededAdsAtGameIfPossibleOtherwiseInterstialOnesOnly: Boolean by SettingValue
val Settings.onmadesoftserverPlayerAlias: String by SettingValue
var Settings.crashlyticsUserIdentifier: String by SettingValue
val Settings.onmd_android_onlinegame_enabled: Boolean by SettingValue
val Settings.onmd_android_onlinegame_invites_enabled: Boolean by SettingValue
val Settings.onmd_onlinegame_matching_players_timeout: Int by SettingValue
var Settings.waitForARealPlayerInsteadOfAssigningAnAutomaWhenNoneIsAvailableForOnlineGame: Boolean by SettingValue
var Settings.onlinePlayersCount: Int by SettingValue
val Settings.automaticallyRefuseOnlineGameInvitationsWhilePalyingOffline: Boolean by SettingValue
val Settings.onmd_android_automatical_crashing_offline_games_collection: Boolean by SettingValue
val Settings.forceContinuosPlayAgainAndPlayNextGame: Boolean by SettingValue
val Settings.loserCanReenterWithPenalty: Boolean by SettingValue
var Settings.southHumanPlayerConsecutiveWinsOrLossesCounter: Int by SettingValue
/**
 * Float with default 0.5f: the setter converts any assigned number with toFloat before putFloat.
 */
var Settings.southHumanPlayerStrength: Float by SettingValue
val Settings.showQuitButtonOnAndroidMenu: Boolean by SettingValue
val Settings.hapticFeedbackEnabled: Boolean by SettingValue
val Settings.hasDiscardPile: Boolean by SettingValue
val Settings.hasSmallStocks: Boolean by SettingValue
val Settings.hasTeams: Boolean by SettingValue
val Settings.isAManipulationRummyGame: Boolean by SettingValue
/**
 * A Boolean property whose name starts with "is" gets a JVM getter of that same name, taking
 * Settings. That getter would clash with this function's static method, so JvmName renames the
 * function on the JVM only.
 */
@JvmName("isAManipulationRummyGameFunction")
fun Settings.isAManipulationRummyGame(): Boolean = isAManipulationRummyGame
val Settings.takingCardFromStockPassesTurnToNextPlayer: Boolean by SettingValue
val Settings.minimumCountOfTurnOfTableNecessaryToClose: Int by SettingValue
val Settings.minimumPointsToOpen: Int by SettingValue
val Settings.canAttachCardToExistingMeldOnlyIfAlreadyOpened: Boolean by SettingValue
val Settings.canTakeJokerFromExistingMeldOnlyIfAlreadyOpened: Boolean by SettingValue
val Settings.mandatoryDiscardCardToClose: Boolean by SettingValue
val Settings.mandatoryToOpenAndCloseInOneShot: Boolean by SettingValue
val Settings.forbiddenToOpenAndCloseInOneShot: Boolean by SettingValue
val Settings.canCloseInOneShotWithLessThanMinimumPointsToOpen: Boolean by SettingValue
val Settings.useImmediatelyJokersTakenFromMeld: Boolean by SettingValue
val Settings.canTakeTheOnlyCardInTheDiscardPileWithoutUsingIt: Boolean by SettingValue
val Settings.discardedJokerLocksDiscardPile: Boolean by SettingValue
val Settings.canTakeMoreThanOneCardFromDiscardPile: Boolean by SettingValue
val Settings.mustTakeAllCardsOrNoneFromDiscardPile: Boolean by SettingValue
val Settings.useDiscardPileToRebuildEmptyStock: Boolean by SettingValue
val Settings.discardPileIsShuffledWhenRebuildingStock: Boolean by SettingValue
val Settings.admittedToCreateMoreThanOneMeldAtEachTurn: Boolean by SettingValue
val Settings.discardingTouchedCardTakenFromTheDiscardPileUndosToTurnBegin: Boolean by SettingValue
val Settings.playInClockwiseOrder: Boolean by SettingValue
val Settings.canReplaceAndMoveJokerOrPinellaInItsMeld: Boolean by SettingValue
val Settings.canTakeCardFromDiscardPile: Boolean by SettingValue
val Settings.canTakeCardFromDiscardPileOnlyAfterHavingOpenend: Boolean by SettingValue
val Settings.canTakeACardFromTheDiscardPileWithoutUsingItIfAlreadyOpened: Boolean by SettingValue
/**
 * String settings are stored after toString() and trim(), so " none " is stored as "none". Reads
 * fall back to the default's text.
 */
val Settings.attachingCardDiscardMode: String by SettingValue
val Settings.northSouthTeamBurracoVsSmallStockPriority: String by SettingValue
val Settings.eastWestTeamBurracoVsSmallStockPriority: String by SettingValue
val Settings.northSouthTeamDiscardPileCatcher: String by SettingValue
val Settings.eastWestTeamDiscardPileCatcher: String by SettingValue
val Settings.northSouthTeamWhoTakesSmallStock: String by SettingValue
val Settings.eastWestTeamWhoTakesSmallStock: String by SettingValue
val Settings.burracoitaIncreaseMyPointsTillOtherTeamHasnNotTakenSmallStockNorPlacedABuracoEnabled: Boolean by SettingValue
val Settings.mandatoryAPokerOrMinimumNumberOfCardsInACleanSequenceToClose: Boolean by SettingValue
val Settings.mandatoryAPokerOrMinimumNumberOfCardsInADirtySequenceToClose: Boolean by SettingValue
val Settings.mandatoryAPokerAndMinimumNumberOfCardsInACleanSequenceToClose: Boolean by SettingValue
val Settings.mandatoryAPokerAndMinimumNumberOfCardsInADirtySequenceToClose: Boolean by SettingValue
val Settings.setsWithRepeatedColorsAdmitted: Boolean by SettingValue
val Settings.multipleTurnsEndGameDetector: String by SettingValue
val Settings.pointsToCompletePointBasedGame: Int by SettingValue
/**
 * An Int setting whose panel choices are text: picking "7" parses to 7.0, which is stored as the
 * Int 7.
 */
val Settings.turnsToCompletePointBasedGame: Int by SettingValue
val Settings.gameIsTerminatedWhenOnlyTwoCardsAreLeftInTheDeck: Boolean by SettingValue
var Settings.fastCardDistribution: Boolean by SettingValue
val Settings.movesExecutionSpeed: String by SettingValue
val Settings.cardsDistributedToEachPlayerCount: Int by SettingValue
val Settings.cardsInitiallyShownOnScreenAreSlightlyRotated: Boolean by SettingValue
val Settings.showRotateCardsOnMeldsModifiedByAdversaires: Boolean by SettingValue
val Settings.gameFieldColor: String by SettingValue
val Settings.showEntireHeightInSouthPlayerHand: Boolean by SettingValue
val Settings.hideHelpButton: Boolean by SettingValue
val Settings.hideSortCardsButton: Boolean by SettingValue
val Settings.hideCompressExpandMeldsButton: Boolean by SettingValue
val Settings.playerCanPassTurnWithoutPlaying: Boolean by SettingValue
val Settings.shadowsEnabled: Boolean by SettingValue
val Settings.highlightsEnabled: Boolean by SettingValue
val Settings.showCardsCounterOnDeckAndDiscardPile: Boolean by SettingValue
val Settings.hasMeldsCompressionFeature: Boolean by SettingValue
/**
 * A var because it changes while playing. It is in no settings panel section, so
 * Settings.resetToDefaultValues keeps its stored value.
 */
var Settings.showingCompressedMelds: Boolean by SettingValue
