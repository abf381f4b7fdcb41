package com.telvezo.android.cards.gui.contactus

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.telvezo.android.cards.R
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.startupmanager.modules.ModCardsServer
import com.telvezo.android.cards.startupmanager.modules.ModLoginPlayerOnTelvezoServer
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.onmd_android_automatical_crashing_offline_games_collection
import com.telvezo.android.cards.utils.gzipped
import com.telvezo.android.cards.utils.localized
import com.telvezo.android.cards.utils.toHexString
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ContactSupportManager {

    private fun closeKeyboardIfOpened(context: Context, inputText: EditText) {
        /* Si accerta di chiudere la tastiera nel caso sia stata aperta */
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
        imm.hideSoftInputFromWindow(inputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Refuses to load while a game is in progress and only reports it with a toast; otherwise asks
     * for a support ID.
     */
    fun loadEventualGameFromSupport(context:Context) {
        /* Nel caso ci sia una partita già in corso, impedisce di caricarne una nuova */
        if (GameManager.getEventualGame() != null && GameManager.getGame().infos.gameIsInProgress) {
            Toast.makeText(context, localized(R.string.A_Game_Is_Already_In_Progress), Toast.LENGTH_SHORT).show()
            return
        }

        /* Creazione di istanza di finestra di dialogo modale */
        val alertBuilder = AlertDialog.Builder(context)
        val input = EditText(context)

        /* Impostazione di testi di finestra di dialogo modale */
        alertBuilder.setTitle(localized(R.string.ContactSupport_EnterSupportID))

        /* Istanziazione di contenitore per integrare più view di input */
        alertBuilder.setView(input)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(input)
        // This call replaces the view set just above, so the dialog shows the input inside the
        // vertical layout.
        alertBuilder.setView(layout)

        /* Impostazione delle azioni di finestra di dialogo modale */
        alertBuilder.setPositiveButton(localized(R.string.ContactSupport_Load)) { dialog, whichButton -> collectInput(context, input) }
        alertBuilder.setNegativeButton(localized(R.string.ContactSupport_Cancel)) { dialog, _ ->
            closeKeyboardIfOpened(context = context, inputText = input)
            dialog.cancel()
        }

        /* Visualizzazione di finestra di dialogo modale */
        alertBuilder.show()
    }

    private fun collectInput(context: Context, inputText: EditText) {
        // Trimmed, so an ID of only spaces counts as empty below.
        val supportRequestID = inputText.getText().toString().trim()
        closeKeyboardIfOpened(context = context, inputText = inputText)

        // With an empty ID nothing is requested and no message is shown.
        if (supportRequestID.length > 0) {

            /* Visualizzazione di messaggio di attesa di caricamento */
            Toast.makeText(context, localized(R.string.ContactSupport_InProgress), Toast.LENGTH_SHORT).show()

            /* Invocazione di servizio di caricamento di partita */
            val contactSupportService = ModCardsServer.contactSupportService
            // The handler may run on an IO thread, so the toast is posted to the main looper.
            val exceptionHandler = CoroutineExceptionHandler { _, _ ->
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, localized(R.string.ContactSupport_Error), Toast.LENGTH_SHORT).show()
                }
            }
            CoroutineScope(Dispatchers.IO + exceptionHandler).launch {

                /* Operazioni eseguite in background */
                val response = contactSupportService.loadGameFromSupport(supportRequestID)

                /* Operazioni eseguite nel thread principale per accedere ad elementi GUI */
                withContext(Dispatchers.Main) {
                    // A successful response shows nothing here; only failures are reported.
                    if (!response.isSuccessful) {
                        Toast.makeText(context, localized(R.string.ContactSupport_Error), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * A null context means an automatic send, so no toasts appear. Every path ends in exactly one
     * completion call: the error handler, the main-thread block, or the empty-notes branch. Empty
     * notes send nothing.
     */
    private fun sendGameToSupport(context:Context?, notes:String, discreetSending:Boolean, completion: () -> Unit) {
        if (notes.length > 0) {
            val contactSupportService = ModCardsServer.contactSupportService
            val exceptionHandler = CoroutineExceptionHandler { _, _ ->
                Handler(Looper.getMainLooper()).post {
                    if (context != null) {
                        Toast.makeText(context, localized(R.string.ContactSupport_Error), Toast.LENGTH_SHORT).show()
                    }
                    completion()
                }
            }
            CoroutineScope(Dispatchers.IO + exceptionHandler).launch {

                // A new identifier is generated for every send.
                val randomUUID = java.util.UUID.randomUUID().toString()
                val deviceModel = android.os.Build.MODEL
                val deviceBrand = android.os.Build.MANUFACTURER
                val matchID = GameManager.getGame().getMatchID()
                val playerID = ModLoginPlayerOnTelvezoServer.getPlayerID()
                val gameMode = GameManager.getGame().infos.mode.onmadeserverGameMode
                val gameType = GameManager.getGame().infos.type.onmadeserverGameType
                val systemName = "android"
                // For example, release "13" with SDK level 33 gives "13 (33)".
                val systemVersion = android.os.Build.VERSION.RELEASE + " (" + android.os.Build.VERSION.SDK_INT + ")"
                val cardsVersion = "1.1.149-mach (186)"
                // Sent as the string "1" or "0", not as a boolean.
                val anonymous = if (discreetSending) "1" else "0"
                val semiShallowClone = GameManager.getGameTimeline().semiShallowCopy()
                // Settings are attached to the result of semiShallowCopy instead of to the
                // timeline from getGameTimeline.
                semiShallowClone.setSettingsRepositoryForContactSupport(Settings.toMapForSupport())
                // The copy is serialized to protobuf, gzipped and hex-encoded so it travels as a
                // single string field.
                val dataString = gzipped(semiShallowClone.toProtobufByteArray()).toHexString()

                val response = contactSupportService.writeGameToSupport(
                    randomUUID,
                    notes,
                    null,
                    matchID,
                    playerID,
                    deviceModel,
                    deviceBrand,
                    gameMode,
                    gameType,
                    systemName,
                    systemVersion,
                    cardsVersion,
                    anonymous,
                    dataString
                )

                /* Operazioni eseguite nel thread principale per accedere ad elementi GUI */
                withContext(Dispatchers.Main) {
                    if (context != null) {
                        val message = if (response.isSuccessful) R.string.ContactSupport_Sent else R.string.ContactSupport_Error
                        Toast.makeText(context, localized(message), Toast.LENGTH_SHORT).show()
                    }
                    completion()
                }
            }
        }
        else {
            /* Visualizzazione di messaggio di errore */
            if (context != null) { /* Se è presente un contesto, significa che l'invio non è automatico, bensì manuale da applicazione */
                Toast.makeText(context, localized(R.string.No_Game_Sent_Missing_Notes), Toast.LENGTH_SHORT).show()
            }
            completion()
        }
    }

    fun sendEventualGameToSupport(context:Context) {
        /* Nel caso non ci sia una partita, avvisa che non è possibile inviare alcunché */
        if (GameManager.getEventualGame() == null) {
            Toast.makeText(context, localized(R.string.No_Game_To_Send_To_Support), Toast.LENGTH_SHORT).show()
            return
        }

        /* Creazione di istanza di finestra di dialogo modale */
        val alertBuilder = AlertDialog.Builder(context)
        val input = EditText(context)

        /* Impostazione di testi di finestra di dialogo modale */
        alertBuilder.setTitle(localized(R.string.ContactSupport_EnterNote))

        /* Istanziazione di contenitore per integrare più view di input */
        alertBuilder.setView(input)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(input)
        alertBuilder.setView(layout)

        /* Impostazione delle azioni di finestra di dialogo modale */
        alertBuilder.setPositiveButton(localized(R.string.ContactSupport_Send)) { dialog, whichButton -> sendGameToSupport(context = context, notes = input.getText().toString().trim(), discreetSending = false, completion = {}); closeKeyboardIfOpened(context, input) }
        alertBuilder.setNegativeButton(localized(R.string.ContactSupport_Cancel)) { dialog, _ ->
            closeKeyboardIfOpened(context, input)
            dialog.cancel()
        }

        /* Visualizzazione di finestra di dialogo modale */
        alertBuilder.show()
    }

    /**
     * Sends only when a game exists, is offline and the collection setting is on; otherwise it
     * just calls completion. The reason becomes the notes, so an empty reason sends nothing.
     */
    fun silentlySendOfflineEventualGameToSupportIfNecessary(reason:String, completion:() -> Unit) {
        if (GameManager.getEventualGame() == null) {
            completion()
        }
        else if (GameManager.getEventualGame()?.infos?.isOnlineGame() ?: false) {
            completion()
        }
        else if (!Settings.onmd_android_automatical_crashing_offline_games_collection) {
            completion()
        }
        else {
            // With no context, success and failure stay silent and only completion reports the
            // end.
            sendGameToSupport(context = null, notes = reason, discreetSending = true, completion = completion)
        }
    }

}
