package com.telvezo.android.cards.gui.rulesAndSupport.jsonModel

/** One section of the rulesandsupport_model JSON; property names match its keys. */
data class RulesAndSupportModelItem(
    val title: String,
    val entries: List<Entry>,
)
