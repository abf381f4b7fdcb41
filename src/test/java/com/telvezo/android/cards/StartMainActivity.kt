package com.telvezo.android.cards

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.telvezo.android.cards.cardsserverstandin.CardsServerStandIn
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (see README): starts the cards-server stand-in on 127.0.0.1 and points the
 * telvezoServer setting at it, launches MainActivity under Robolectric, plays the host's part
 * (the network becomes available), lets start-up settle, prints the first screen's visible buttons
 * and texts and writes its picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
class StartMainActivity {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startCardsServer() {
            System.setProperty("telvezoServer", CardsServerStandIn().start().baseUrl)
        }
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val connectivityManager = activity.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivityManager).networkCallbacks.forEach { it.onAvailable(connectivityManager.activeNetwork!!) }
        settle()

        val root = activity.window.decorView
        println("First screen of ${activity.javaClass.simpleName}:")
        printVisible(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${png.absolutePath}")
    }

    /** Runs the main looper's tasks while the background work of start-up completes. */
    private fun settle() = repeat(10) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun printVisible(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${if (view is Button) "button" else "text"}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printVisible(view.getChildAt(it)) }
    }
}
