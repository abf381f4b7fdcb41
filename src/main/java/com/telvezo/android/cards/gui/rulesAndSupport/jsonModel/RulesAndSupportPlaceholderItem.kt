package com.telvezo.android.cards.gui.rulesAndSupport.jsonModel

/** One row of the rules-and-support list: a section header or one of its entries. */
sealed class RulesAndSupportPlaceholderItem {
    data class SectionHeader(val title: String) : RulesAndSupportPlaceholderItem()

    data class SectionEntry(val entry: Entry) : RulesAndSupportPlaceholderItem()
}
