package com.telvezo.android.cards.gui.game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.R
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.gui.game.cardviews.CardView
import com.telvezo.android.cards.utils.localized
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The game screen of a started MainActivity, driven by the player's taps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
class GameTableTest {

    private lateinit var activity: MainActivity

    private fun settle() = repeat(10) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun picture(name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/$name.png")
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Starts from the main menu; the dealer is set to the player before south, so that south plays first. */
    private fun startSingleOfflineGame() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.findViewById<View>(R.id.playSingleGameOfflineBtn)!!.performClick()
        repeat(100) { if (GameManager.eventualGame == null) Thread.sleep(20) }
        GameManager.game.dealer = GameManager.game.players.last()
        repeat(6) { settle() }
    }

    private fun view(id: Int): View = activity.findViewById(id)!!

    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.width / 2F, view.height / 2F, 0))
        }
        settle()
    }

    private fun southHandViews(): List<CardView> {
        val southHand = view(R.id.southPlayerHandView) as ViewGroup
        return (0 until southHand.childCount).map { southHand.getChildAt(it) as CardView }
    }

    @Test
    fun aSingleOfflineGameStartedFromTheMenuIsDealtOnTheTable() {
        startSingleOfflineGame()
        val game = GameManager.game
        assertEquals(CGameStatus.playing, game.infos.status)
        assertEquals(game.southPlayer.hand.cards.map { it.UID }.sorted(), southHandViews().map { it.cardUID }.sorted())
        picture("dealt-table")
    }

    @Test
    fun doneIsRefusedBeforeDrawingThenTheStockIsTapped() {
        startSingleOfflineGame()
        val game = GameManager.game
        tap(view(R.id.doneBtn))
        assertEquals(localized(R.string.rules_layACardOrDraw), GameFragment.eventualGameFragment!!.errorMessageBinding!!.errorMessage.text.toString())

        tap(view(R.id.stock))
        assertEquals(16, game.southPlayer.hand.size)
        assertEquals(16, southHandViews().size)
    }

    @Test
    fun sortLaysTheHandOutInTheSortedOrder() {
        startSingleOfflineGame()
        tap(view(R.id.sortBtn))
        val hand = GameManager.game.southPlayer.hand.cards.map { it.UID }
        assertEquals(hand, southHandViews().sortedBy { it.x }.map { it.cardUID })
        val cards = GameManager.game.southPlayer.hand.cards
        assertTrue(cards == cards.sortedWith(compareBy({ it.value }, { it.color })) || cards == cards.sortedWith(compareBy({ it.color }, { it.value })))
    }
}
