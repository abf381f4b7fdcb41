/*
 * Lists every setting once, as key and default, and groups some of them into the sections shown by
 * the settings panel. Settings builds its map from settingsTable in this order, so toMapForSupport
 * reports keys in table order; if a key appeared twice, the later entry would win. The runtime
 * type of each default fixes how the key is stored: 21 is an Int read with getInt, 0L a Long, 0.5f
 * a Float, and text a String. A non-empty choices list holds the panel's options as text, even for
 * Int settings, and the item's setter converts the picked text back to the default's type.
 */
package com.telvezo.android.cards.startupmanager.modules.settings.model

/**
 * Every setting with its default for the Machiavelli flavour: two French decks, no discard pile,
 * no small stocks, no teams, table melds can be rearranged, drawing from the stock ends the turn.
 * Remote settings use the same keys.
 */
internal val settingsTable: List<SettingItem> = listOf(
    // Remote, online and app settings
    SettingItem("onmd_android_lastReleasedInternalVersion", 0L),
    SettingItem("minimum_required_internal_version_to_play_online_android", 0L),
    SettingItem("minimum_supported_android_version", 21),
    SettingItem("onmd_shown_mesage_saying_support_for_thiis_os_version_isDismissed", false),
    SettingItem("adMobAskConsentEnabled", true),
    SettingItem("adMobAskConsentAgainAfterCompletedGamesCount", 1),
    SettingItem("adMob_android_present_rewarded_interstitials_insteadof_rewarded", false),
    SettingItem("showRewarededAdsAtGameIfPossibleOtherwiseInterstialOnesOnly", true),
    SettingItem("onmadesoftserverPlayerAlias", ""),
    SettingItem("crashlyticsUserIdentifier", ""),
    SettingItem("onmd_android_onlinegame_enabled", true),
    SettingItem("onmd_android_onlinegame_invites_enabled", true),
    SettingItem("onmd_onlinegame_matching_players_timeout", 20),
    SettingItem("waitForARealPlayerInsteadOfAssigningAnAutomaWhenNoneIsAvailableForOnlineGame", false),
    SettingItem("onlinePlayersCount", 2),
    SettingItem("automaticallyRefuseOnlineGameInvitationsWhilePalyingOffline", false),
    SettingItem("onmd_android_automatical_crashing_offline_games_collection", false),
    SettingItem("forceContinuosPlayAgainAndPlayNextGame", false),
    SettingItem("loserCanReenterWithPenalty", false),
    SettingItem("southHumanPlayerConsecutiveWinsOrLossesCounter", 0),
    SettingItem("southHumanPlayerStrength", 0.5f),
    SettingItem("showQuitButtonOnAndroidMenu", true),
    SettingItem("hapticFeedbackEnabled", true),

    // Rules
    SettingItem("hasDiscardPile", false),
    SettingItem("hasSmallStocks", false),
    SettingItem("hasTeams", false),
    SettingItem("isAManipulationRummyGame", true),
    SettingItem("takingCardFromStockPassesTurnToNextPlayer", true),
    SettingItem("minimumCountOfTurnOfTableNecessaryToClose", 0),
    SettingItem("minimumPointsToOpen", 0),
    SettingItem("canAttachCardToExistingMeldOnlyIfAlreadyOpened", false),
    SettingItem("canTakeJokerFromExistingMeldOnlyIfAlreadyOpened", false),
    SettingItem("mandatoryDiscardCardToClose", false),
    SettingItem("mandatoryToOpenAndCloseInOneShot", false),
    SettingItem("forbiddenToOpenAndCloseInOneShot", false),
    SettingItem("canCloseInOneShotWithLessThanMinimumPointsToOpen", true),
    SettingItem("useImmediatelyJokersTakenFromMeld", false),
    SettingItem("canTakeTheOnlyCardInTheDiscardPileWithoutUsingIt", false),
    SettingItem("discardedJokerLocksDiscardPile", false),
    SettingItem("canTakeMoreThanOneCardFromDiscardPile", false),
    SettingItem("mustTakeAllCardsOrNoneFromDiscardPile", false),
    SettingItem("useDiscardPileToRebuildEmptyStock", false),
    SettingItem("discardPileIsShuffledWhenRebuildingStock", false),
    SettingItem("admittedToCreateMoreThanOneMeldAtEachTurn", true),
    SettingItem("discardingTouchedCardTakenFromTheDiscardPileUndosToTurnBegin", false),
    SettingItem("playInClockwiseOrder", false),
    SettingItem("canReplaceAndMoveJokerOrPinellaInItsMeld", true),
    SettingItem("canTakeCardFromDiscardPile", false),
    SettingItem("canTakeCardFromDiscardPileOnlyAfterHavingOpenend", false),
    SettingItem("canTakeACardFromTheDiscardPileWithoutUsingItIfAlreadyOpened", false),
    SettingItem("attachingCardDiscardMode", "canBeFreelyDiscarded"),
    SettingItem("northSouthTeamBurracoVsSmallStockPriority", "firstBurracoThenSmallStock"),
    SettingItem("eastWestTeamBurracoVsSmallStockPriority", "firstBurracoThenSmallStock"),
    SettingItem("northSouthTeamDiscardPileCatcher", "none"),
    SettingItem("eastWestTeamDiscardPileCatcher", "none"),
    SettingItem("northSouthTeamWhoTakesSmallStock", "none"),
    SettingItem("eastWestTeamWhoTakesSmallStock", "none"),
    SettingItem("burracoitaIncreaseMyPointsTillOtherTeamHasnNotTakenSmallStockNorPlacedABuracoEnabled", false),
    SettingItem("mandatoryAPokerOrMinimumNumberOfCardsInACleanSequenceToClose", false),
    SettingItem("mandatoryAPokerOrMinimumNumberOfCardsInADirtySequenceToClose", false),
    SettingItem("mandatoryAPokerAndMinimumNumberOfCardsInACleanSequenceToClose", false),
    SettingItem("mandatoryAPokerAndMinimumNumberOfCardsInADirtySequenceToClose", false),
    SettingItem("setsWithRepeatedColorsAdmitted", false),
    SettingItem("multipleTurnsEndGameDetector", "TurnsCountBasedEndGameDetector"),
    SettingItem("pointsToCompletePointBasedGame", 100),
    SettingItem("turnsToCompletePointBasedGame", 5, listOf("3", "5", "7", "10")),
    SettingItem("gameIsTerminatedWhenOnlyTwoCardsAreLeftInTheDeck", false),

    // Table and cards
    SettingItem("fastCardDistribution", false),
    SettingItem("movesExecutionSpeed", "normal", listOf("veryslow", "slow", "normal", "fast")),
    SettingItem("cardsDistributedToEachPlayerCount", 15),
    SettingItem("cardsInitiallyShownOnScreenAreSlightlyRotated", true),
    SettingItem("showRotateCardsOnMeldsModifiedByAdversaires", true),
    SettingItem("gameFieldColor", "blue", listOf("blue", "green", "poker green", "red", "purple")),
    SettingItem("showEntireHeightInSouthPlayerHand", false),
    SettingItem("hideHelpButton", false),
    SettingItem("hideSortCardsButton", false),
    SettingItem("hideCompressExpandMeldsButton", false),
    SettingItem("playerCanPassTurnWithoutPlaying", false),
    SettingItem("shadowsEnabled", true),
    SettingItem("highlightsEnabled", true),
    SettingItem("showCardsCounterOnDeckAndDiscardPile", true),
    SettingItem("hasMeldsCompressionFeature", true),
    SettingItem("showingCompressedMelds", false),
)

/** The settings panel: section label (string resource name) and the keys it shows. */
internal val settingsPanelSections: List<SettingsModelSection> by lazy {
    // Built lazily, on first use, so the key lookups read Settings.settingsItems after that map
    // has been made from settingsTable. Each pair is a section label, a string resource name
    // passed to localized, followed by its keys in display order. getValue throws
    // NoSuchElementException for any key missing from settingsTable. Only the keys listed here are
    // cleared by Settings.resetToDefaultValues, so settings such as southHumanPlayerStrength or
    // onlinePlayersCount keep their stored values. A key listed in two sections would be the same
    // SettingItem in both.
    listOf(
        "settings_section_game" to listOf(
            "movesExecutionSpeed", "fastCardDistribution", "turnsToCompletePointBasedGame", "hapticFeedbackEnabled",
        ),
        "settings_section_table" to listOf(
            "gameFieldColor", "shadowsEnabled", "highlightsEnabled", "showCardsCounterOnDeckAndDiscardPile",
            "showEntireHeightInSouthPlayerHand", "cardsInitiallyShownOnScreenAreSlightlyRotated",
            "showRotateCardsOnMeldsModifiedByAdversaires",
        ),
        "settings_section_buttons" to listOf(
            "hideHelpButton", "hideSortCardsButton", "hideCompressExpandMeldsButton",
        ),
        "settings_section_online" to listOf(
            "waitForARealPlayerInsteadOfAssigningAnAutomaWhenNoneIsAvailableForOnlineGame",
            "automaticallyRefuseOnlineGameInvitationsWhilePalyingOffline",
        ),
    ).map { (label, keys) -> SettingsModelSection(label, keys.map { Settings.settingsItems.getValue(it) }) }
}
