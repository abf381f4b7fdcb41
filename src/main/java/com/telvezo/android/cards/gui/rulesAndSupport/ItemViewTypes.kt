package com.telvezo.android.cards.gui.rulesAndSupport

/** Row kinds of the rules-and-support list. */
const val ITEM_VIEW_TYPE_HEADER = 0
const val ITEM_VIEW_TYPE_ENTRY = 1
