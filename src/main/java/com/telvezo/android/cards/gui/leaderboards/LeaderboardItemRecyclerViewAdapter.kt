/*
 * Turns a leaderboard fetched from the cards server into a list. loadLeaderboardInto runs the
 * given suspend request on the IO dispatcher, then on the main thread either installs a new
 * adapter with the entries or shows a failure toast. The adapter builds each row as a padded plain
 * TextView and fills it from one entry through a localized format string.
 */
package com.telvezo.android.cards.gui.leaderboards

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telvezo.android.cards.R
import com.telvezo.android.cards.cardsserverapi.dto.leaderboards.LeaderboardDto
import com.telvezo.android.cards.cardsserverapi.dto.leaderboards.LeaderboardEntryDto
import com.telvezo.android.cards.utils.getDp
import com.telvezo.android.cards.utils.localized
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

/** One row per player of a leaderboard: position, alias, games won and played. */
class LeaderboardItemRecyclerViewAdapter(private val values: List<LeaderboardEntryDto>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = TextView(parent.context).apply {
            setPadding(getDp(16), getDp(8), getDp(16), getDp(8))
            setTextColor(ContextCompat.getColor(parent.context, R.color.screens_panel_text))
        }
        // An anonymous holder is enough because the row is the TextView itself, which
        // onBindViewHolder casts back.
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val entry = values[position]
        (holder.itemView as TextView).text = localized(R.string.leaderboards_entry, entry.position, entry.alias, entry.score, entry.played)
    }

    override fun getItemCount(): Int = values.size
}

/** Loads a leaderboard from the cards server and lists it; a failure is told with a toast. */
internal fun loadLeaderboardInto(list: RecyclerView, load: suspend () -> Response<LeaderboardDto>) {
    val failed = { Toast.makeText(list.context, localized(R.string.leaderboards_loading_failed), Toast.LENGTH_SHORT).show() }
    // An exception thrown by the request arrives here off the main thread, so the toast is posted
    // to the main looper.
    val exceptionHandler = CoroutineExceptionHandler { _, _ -> Handler(Looper.getMainLooper()).post { failed() } }
    CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
        val dto = load().body()
        withContext(Dispatchers.Main) {
            // A null body, such as from an unsuccessful HTTP response, counts as a failure, and so
            // does success false. Either way the list keeps its previous adapter.
            if (dto?.success == true) list.adapter = LeaderboardItemRecyclerViewAdapter(dto.entries) else failed()
        }
    }
}
