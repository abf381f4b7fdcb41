/*
 * The two moments when a text-only interstitial may be requested.
 */
package com.telvezo.android.cards.startupmanager.modules

enum class TextOnlyInterstitialPresentationTime {
    AT_SINGLE_MATCH_BEGIN,
    AT_INTERMEDIATE_SCORE_MATCH_COMPLETED
}
