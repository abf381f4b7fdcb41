/*
 * Masks listed words in text by matching one alternation regex against a lowercased copy and
 * replacing each match with a repeated symbol.
 */
package com.telvezo.android.cards.utils

import java.util.Locale

object ProfanityFilter {
    private val dirtyWords =
        "(cazcaz|cazz|cazzz|c a z z|vaffancul|fottut|fottere|segaiol|pompin|suka|succhia|minch|minki|porcod|porco d|scrot|puttan|zoccol|stronz|scopare|scopat|trombar|incul|ciulare|caga|troia|troie|merd|cago|culo|culi|fighe|figa|madonn|sega|seghe|\uD83D\uDD95|pork|porc|diocan|dio can|dioccann|mmerd|bastard|ladro|putana|mignotta|porcello)"
    private val regex = dirtyWords.toRegex()
    private fun matches(text: String): List<String> {
        return regex.findAll(text)
                .map(MatchResult::value)
                .toList()

    }
    fun cleanUp(string: String): String {
        // Matching runs on the lowercased text, so any letter case is caught; with no match the
        // input comes back unchanged, otherwise the lowercased text is returned.
        val lcText = string.toLowerCase(Locale.getDefault())
        val dirtyWordsFound = ProfanityFilter.matches(lcText)
        if (dirtyWordsFound.isEmpty())  return string
        var lcTextNoDirtyWords = string.toLowerCase(Locale.getDefault())
        for (dw in dirtyWordsFound) {
            // Every char of a match turns into one two-char symbol pair, so a 4-char match becomes
            // 8 chars.
            val dirtyStr = "\uD83D\uDE32".repeat(dw.length)
            lcTextNoDirtyWords.replace(dw, dirtyStr, false)
            lcTextNoDirtyWords = lcTextNoDirtyWords.replace(dw, dirtyStr, false)
        }
        return lcTextNoDirtyWords
    }
}
