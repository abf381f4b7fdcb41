package com.telvezo.android.cards.gui.rulesAndSupport.jsonModel

/** The whole rulesandsupport_model JSON: an array of sections, filled by Gson. */
class RulesAndSupportModel : ArrayList<RulesAndSupportModelItem>()
