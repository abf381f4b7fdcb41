package com.telvezo.android.cards

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameType
import com.telvezo.android.cards.gui.onlinegamestarter.OnlineMatchesSelectorFragment
import com.telvezo.android.cards.startupmanager.modules.ModGooglePlayGames
import com.telvezo.android.cards.startupmanager.modules.postappstartup.ModPostAppStartup
import java.lang.ref.WeakReference

/** The only activity: hosts the navigation graph of the app's screens. */
class MainActivity : AppCompatActivity() {

    private lateinit var gamePlayLoginLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        liveActivity = WeakReference(this)
        // A new start, not a recreation, restores a suspended game again.
        if (savedInstanceState == null) ModPostAppStartup.executed = false
        gamePlayLoginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            ModGooglePlayGames.processSignInResult(it)
        }
        setContentView(R.layout.activity_main)
    }

    override fun onDestroy() {
        if (liveActivity?.get() === this) liveActivity = null
        super.onDestroy()
    }

    fun enableKeepScreenOnIfAnOnlineGameIsInProgressWithRealRemotePlayersOtherwiseDisableKeepScreenOn() {
        val game = GameManager.eventualGame
        if (game != null && game.infos.onlineGameIsInProgress && game.players.any { it.isHuman && !it.isHumanPlayerOnThisDevice }) {
            enableKeepScreenOn()
        } else {
            disableKeepScreenOn()
        }
    }

    fun disableKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun enableKeepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    companion object {
        private var liveActivity: WeakReference<MainActivity>? = null

        /** The live activity, or null. */
        val eventualActivity: MainActivity?
            @JvmName("eventualActivityValue") get() = liveActivity?.get()

        fun getEventualActivity(): MainActivity? = eventualActivity

        /** The live activity; callers check [eventualActivity] first. */
        val activity: MainActivity
            @JvmName("activityValue") get() = checkNotNull(eventualActivity) { "MainActivity is not alive" }

        fun getActivity(): MainActivity = activity

        /** The activity's content view, or null before it is set. */
        fun contentView(): View? =
            eventualActivity?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

        /** Launches the sign-in intent; its result goes to ModGooglePlayGames.processSignInResult. */
        fun showGamePlayLogin(signInIntent: Intent) {
            eventualActivity?.gamePlayLoginLauncher?.launch(signInIntent)
        }

        /** Reopens an online match after the game screen was closed for a reload. */
        fun reloadOnlineGameIfPossible(remoteMatchID: String, type: CGameType) {
            OnlineMatchesSelectorFragment.tryToResumeOnlineGame(remoteMatchID, type)
        }
    }
}
