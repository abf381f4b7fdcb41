/*
 * Holds one section entry as parsed by Gson; the loader filters entries on their three visibility
 * flags.
 */
package com.telvezo.android.cards.gui.rulesAndSupport.jsonModel

data class Entry(
    val action: String,
    val hideIfFullVersionPurchased: Boolean,
    val htmlPageName: String,
    val externalURL: String,
    val icon: String,
    val label: String,
    val hidden: Boolean,
    val visibleOnlyInDebugBuilds: Boolean,
)
