package com.telvezo.android.cards.cardsserverapi.dto.onlinematch2

import com.telvezo.android.cards.R
import com.telvezo.android.cards.utils.localized

/** The server's status of an online match; status is its raw value, unknown stands for any other. */
enum class OnlineMatchStatus(val status: String, private val descriptionResId: Int) {
    matching("matching", R.string.onlineMatchStatus_matching),
    playing("playing", R.string.onlineMatchStatus_playing),
    suspended("suspended", R.string.onlineMatchStatus_suspended),
    unknown("unknown", R.string.onlineMatchStatus_unknown);

    val localizeDescription: String
        get() = localized(descriptionResId)

    companion object {
        fun fromString(status: String): OnlineMatchStatus = entries.firstOrNull { it.status == status } ?: unknown
    }
}
