/*
 * Checks that ProfanityFilter.cleanUp returns clean text unchanged, and that for dirty text it
 * lowercases everything and masks the matched fragment.
 */
package com.telvezo.android.cards.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfanityFilterTest {
    @Test
    fun cleanTextComesBackWithItsCasing() {
        assertEquals("Ciao Mario", ProfanityFilter.cleanUp("Ciao Mario"))
    }

    @Test
    fun aDirtyFragmentIsMaskedCharByCharAndTheTextLowercased() {
        val mask = "\uD83D\uDE32"
        // Four masks then "o": each of the fragment's four matched characters becomes one mask
        // string, and the fifth letter stays.
        assertEquals("che ${mask.repeat(4)}o dici", ProfanityFilter.cleanUp("Che CAZZO dici"))
    }
}
