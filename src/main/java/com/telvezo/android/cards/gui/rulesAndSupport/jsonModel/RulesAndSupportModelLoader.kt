/*
 * Builds the flat item list for the rules-and-support screen from a raw JSON resource. model()
 * reads the whole resource, parses it with Gson into a RulesAndSupportModel, then turns it into a
 * list in which each section adds a SectionHeader followed by a SectionEntry for each entry that
 * passes the visibility checks. Nothing is cached, so each call rereads and reparses the resource
 * and checks the purchase state again.
 */
package com.telvezo.android.cards.gui.rulesAndSupport.jsonModel

import android.content.pm.ApplicationInfo
import android.content.res.Resources
import com.google.gson.Gson
import com.telvezo.android.cards.App
import com.telvezo.android.cards.R
import com.telvezo.android.cards.startupmanager.modules.ModPurchasesChecker

class RulesAndSupportModelLoader {

    companion object {
        fun model(resources: Resources): List<RulesAndSupportPlaceholderItem> {
            return json2PlaceholderModel(loadJsonModel(resources))
        }

        private fun loadJsonModel(resources: Resources): RulesAndSupportModel {
            val gson = Gson()
            val inputStream = resources.openRawResource(R.raw.rulesandsupport_model)
            // The use block closes the reader after the whole text has been read, even if reading
            // throws.
            val text: String = inputStream.bufferedReader().use { it.readText() }
            // The !! throws if Gson yields null, for example for an empty resource, instead of
            // returning an empty model.
            return gson.fromJson(text, RulesAndSupportModel::class.java)!!
        }

        private fun json2PlaceholderModel(model: RulesAndSupportModel): List<RulesAndSupportPlaceholderItem> {
            val rulesAndSupportPlaceholderItems: MutableList<RulesAndSupportPlaceholderItem> = mutableListOf()

            for (section: RulesAndSupportModelItem in model) {
                // The header is added before its entries are checked, so a section whose entries
                // are all filtered out still shows as a lone header.
                rulesAndSupportPlaceholderItems.add(RulesAndSupportPlaceholderItem.SectionHeader(title = section.title))

                for (entry: Entry in section.entries) {
                    // An entry is shown only if it is not hidden, and one marked debug-only only
                    // in a debuggable build.
                    // Entries flagged hideIfFullVersionPurchased are also dropped once ad removal
                    // was purchased.
                    if (!entry.hidden &&
                        (!entry.hideIfFullVersionPurchased || !ModPurchasesChecker.turnOffAllAdsPurchased()) &&
                        (!entry.visibleOnlyInDebugBuilds || (App.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
                        // Entries keep their JSON order within their section; for example, an
                        // entry with hideIfFullVersionPurchased true is left out after the
                        // ad-removal purchase.
                        rulesAndSupportPlaceholderItems.add(RulesAndSupportPlaceholderItem.SectionEntry(entry = entry))
                    }
                }
            }

            return rulesAndSupportPlaceholderItems
        }
    }

}
