/*
 * Round-trips a resume-from-suspension request received by push through a JSON string, one key per
 * property, with acceptedTillTime stored as epoch milliseconds. fromString throws JSONException
 * for malformed text or for a missing or mistyped key. Text written by toString reads back into an
 * equal value.
 */
package com.telvezo.android.cards.onmonlinematch2manager

import org.json.JSONObject
import java.util.Date

/** A request to resume a suspended match, received by push; toString() gives the text that fromString() reads back. */
data class ReceivedOnlineGameResumeFromSuspensionParams(
    val applicationWasInForeground: Boolean,
    val remoteMatchID: String,
    val unsuspenderAlias: String,
    val acceptedTillTime: Date,
    val localizedAlertTitleKey: String,
    val localizedAlertMessageKey: String
) {
    /**
     * Replaces the data-class toString. Unlike the invitation's JSON, this one has no gameType or
     * playersCount.
     */
    override fun toString(): String = JSONObject()
        .put("applicationWasInForeground", applicationWasInForeground)
        .put("remoteMatchID", remoteMatchID)
        .put("unsuspenderAlias", unsuspenderAlias)
        .put("acceptedTillTime", acceptedTillTime.time)
        .put("localizedAlertTitleKey", localizedAlertTitleKey)
        .put("localizedAlertMessageKey", localizedAlertMessageKey)
        .toString()

    companion object {
        fun fromString(string: String): ReceivedOnlineGameResumeFromSuspensionParams {
            val json = JSONObject(string)
            // Millisecond precision survives the round trip, because the Date is stored as its
            // getTime().
            return ReceivedOnlineGameResumeFromSuspensionParams(
                json.getBoolean("applicationWasInForeground"),
                json.getString("remoteMatchID"),
                json.getString("unsuspenderAlias"),
                Date(json.getLong("acceptedTillTime")),
                json.getString("localizedAlertTitleKey"),
                json.getString("localizedAlertMessageKey")
            )
        }
    }
}
