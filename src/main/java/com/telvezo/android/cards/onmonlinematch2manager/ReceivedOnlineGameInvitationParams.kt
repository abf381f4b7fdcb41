/*
 * Round-trips an invitation received by push through a JSON string. toString writes each property
 * under its own name, with acceptedTillTime as epoch milliseconds, and fromString reads the same
 * keys back in constructor order. fromString throws JSONException when the text is not a JSON
 * object or when a key is missing or has the wrong type. Text written by toString reads back into
 * an equal value, since Date equality compares milliseconds.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import org.json.JSONObject
import java.util.Date

/** An invitation received by push; toString() gives the text that fromString() reads back. */
data class ReceivedOnlineGameInvitationParams(
    val applicationWasInForeground: Boolean,
    val remoteMatchID: String,
    val gameType: String,
    val inviterAlias: String,
    val acceptedTillTime: Date,
    val localizedAlertTitleKey: String,
    val localizedAlertMessageKey: String,
    val playersCount: Int
) {
    /**
     * This replaces the data-class toString, so logging an instance prints this JSON instead of
     * the usual field list.
     */
    override fun toString(): String = JSONObject()
        .put("applicationWasInForeground", applicationWasInForeground)
        .put("remoteMatchID", remoteMatchID)
        .put("gameType", gameType)
        .put("inviterAlias", inviterAlias)
        .put("acceptedTillTime", acceptedTillTime.time)
        .put("localizedAlertTitleKey", localizedAlertTitleKey)
        .put("localizedAlertMessageKey", localizedAlertMessageKey)
        .put("playersCount", playersCount)
        .toString()

    companion object {
        fun fromString(string: String): ReceivedOnlineGameInvitationParams {
            val json = JSONObject(string)
            // The Date is rebuilt from the stored milliseconds.
            return ReceivedOnlineGameInvitationParams(
                json.getBoolean("applicationWasInForeground"),
                json.getString("remoteMatchID"),
                json.getString("gameType"),
                json.getString("inviterAlias"),
                Date(json.getLong("acceptedTillTime")),
                json.getString("localizedAlertTitleKey"),
                json.getString("localizedAlertMessageKey"),
                json.getInt("playersCount")
            )
        }
    }
}
