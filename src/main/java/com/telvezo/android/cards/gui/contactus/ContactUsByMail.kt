/*
 * Builds and launches a support email. Both public entry points pass a localized opening text and
 * a crash flag to one shared builder. That builder fills a mailto ACTION_SENDTO intent with the
 * recipient, a subject tagged with the current game id, and a body of player text followed by
 * device, app and player diagnostics. The body is assembled synchronously, attached inside a
 * coroutine, and the mail app is then started on the UI thread. Two private helpers format
 * settings as JSON-style text and append the last persisted offline game's state.
 */
package com.telvezo.android.cards.gui.contactus

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.telvezo.android.cards.gameengine.gamemodel.CGameMode
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.persistence.PersistenceManager
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.utils.CurrGame
import com.telvezo.android.cards.utils.localized
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.IOException

class ContactUsByMail {
	companion object {
		/**
		 * Passes a prompt followed by blank lines, and trimIndent removes the shared indentation
		 * so the player types below the prompt. Crashed is false, so no crash marker is added.
		 */
		fun contactUs(activity: Activity, context: Context) =
			commonContactUs(
				activity,
				context,
				"""${localized("Please Write Your Request Here")}:
                     
                     
                     
                     
                     
                """.trimIndent(),
				false
			)

		/**
		 * Runs the same flow with crashed set to true, which puts the crash marker in both the
		 * subject and the body.
		 */
		fun contactUsAfterCrash(activity: Activity, context: Context) {
			commonContactUs(
				activity,
				context,
				localized("Please Write You Request here") + "\n" +
				"""${localized("The attached game unexpectedly closed")}
                     
                """.trimIndent(),
				true
			)
		}

		private fun commonContactUs(
			activity: Activity,
			context: Context,
			defaultPlayerText: String,
			crashed: Boolean
		) {
			// Stays empty when there is no crash, so the body gets a blank line in its place.
			var crashed_type = ""
			if (crashed)
				crashed_type = "++ CRASHED ++"

			val helpIntent = Intent(Intent.ACTION_SENDTO).apply {
				addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				// A bare mailto URI with ACTION_SENDTO matches only email handlers. The NEW_TASK
				// flag allows starting from a non-activity context.
				data = Uri.parse("mailto:")
			}

			helpIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))

			val gameID = CurrGame.gameID()
			// For example, game id 7 with no crash gives "[android_cards_7] Information Request "
			// with a trailing space.
			val subject =
				if (crashed) "[android_cards_$gameID] ${localized("Information Request")} $crashed_type"
				else "[android_cards_$gameID] ${localized("Information Request")} "

			helpIntent.putExtra(Intent.EXTRA_SUBJECT, subject)

			// Mail body: player text followed by device and app diagnostics
			val buffer = StringBuffer()
			buffer.appendLine(defaultPlayerText)
			buffer.appendLine()
			buffer.appendLine(localized("do not modify lines below this sentence").uppercase())
			buffer.appendLine()
			buffer.appendLine(crashed_type)
			buffer.appendLine("- device manufacturer.. ${Build.MANUFACTURER}")
			buffer.appendLine("- device model......... ${Build.MODEL}")
			buffer.appendLine("- android version...... ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})")
			buffer.appendLine("- application version.. 1.1.149-mach (186)")
			buffer.appendLine()
			buffer.appendLine("- playerId ${ModGooglePlayGames.getPlayerID()}")
			buffer.appendLine()

			val job = Job()
			CoroutineScope(job + Dispatchers.Main)
			// The text extra is set off the main thread, and startActivity is posted back through
			// the activity's UI thread.
			CoroutineScope(job + Dispatchers.IO).launch {
				helpIntent.putExtra(Intent.EXTRA_TEXT, buffer.toString())
				activity.runOnUiThread {
					context.startActivity(helpIntent)
				}
			}
		}

		/**
		 * Joins each settings item as "key": "value" and drops the last comma. For example, a=1
		 * and b=2 give {"a": "1","b": "2"}, and no items give {}.
		 */
		private fun settingsData(context: Context) : String {
			var jsonString = "{"
			Settings.settingsItems.forEach { item ->
				val key = item.key
				val value = item.value.stringValue
				jsonString += "\"$key\": \"$value\","
			}
			jsonString = jsonString.removeSuffix(",")
			jsonString += "}"
			return jsonString
		}

		@Throws(IOException::class)
		private suspend fun fillBodyWithLastEventualGameData(body: StringBuffer, gameType: CGameType) {
			val persGame = PersistenceManager.loadLastPersistedGameForSupport(
				gameMode = CGameMode.offline,
				gameType = gameType
			)
			if (persGame != null) {
				body.appendLine()

				body.appendLine("                 mode=${persGame.gameMode}")
				body.appendLine("                 type=${persGame.gameType}")
				body.appendLine("               status=${persGame.gameStatus}")
				body.appendLine("            substatus=${persGame.gameSubstatus}")
				body.appendLine("gameCompletedSubtatus=${persGame.gameCompletedSubstatus})")
				body.appendLine()
			} else {
				body.appendLine("NO DATA AVAILABLE")
				body.appendLine()
				body.appendLine()
			}
		}
	}
}
