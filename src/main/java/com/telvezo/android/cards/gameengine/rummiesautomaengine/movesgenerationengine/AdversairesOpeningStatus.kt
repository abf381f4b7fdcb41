/*
 * Three flags that describe the opponents' opening state for the moves generator. allOpened is the
 * shared case in which every flag is false.
 */
package com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine

/** Which of the automatic player's opponents have opened. */
class AdversairesOpeningStatus(
    val someOpenedButNotAll: Boolean,
    val noneHasOpened: Boolean,
    val nextPlayerNotOpenedYet: Boolean,
) {
    companion object {
        /**
         * Every field is a val, so this one instance can be shared.
         */
        val allOpened = AdversairesOpeningStatus(someOpenedButNotAll = false, noneHasOpened = false, nextPlayerNotOpenedYet = false)
    }
}
