/*
 * Robolectric tests that drive MainActivity's game table through touch events and clicks, then
 * check that the game model held by GameManager and the card views laid out by GameCardsRenderer
 * agree. Each test begins with startSingleOfflineGame, which builds the activity, starts a game
 * from the main menu and closes the help panel. After every input, settle advances the paused main
 * looper so that animations and posted work finish. Some tests rewrite the model directly (hands,
 * stock, melds) and call fullRendering so the views follow it. GameManager and GameCardsRenderer
 * keep their state in shared objects, so stopTheGame destroys them after each test, and native
 * graphics mode lets picture write real images.
 */
package com.telvezo.android.cards.gui.game

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.telvezo.android.cards.MainActivity
import com.telvezo.android.cards.R
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CCardContainerType
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gui.endgameandscores.EndGameAndScores
import com.telvezo.android.cards.gui.game.cardviews.CardView
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.gui.game.renderers.RestoreViewsDepthAfterRendering
import com.telvezo.android.cards.gui.menu.SecondaryMenuFragment
import com.telvezo.android.cards.utils.localized
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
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
    /**
     * Both fields are replaced when a test destroys the activity and builds a new one, so
     * stopTheGame tears down only the last controller, and only if it is initialized and not yet
     * destroyed.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * Each of the ten rounds first sleeps 50 ms of real time, so work on other threads can post
     * its results. It then moves the main looper's clock 500 ms ahead, running every task and
     * animation frame due by then, so one call covers 5 s of looper time.
     */
    private fun settle() = repeat(10) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * The view must already be laid out, because its current width and height size the bitmap and
     * a zero size makes createBitmap throw. The file path is relative to the working directory of
     * the test run.
     */
    private fun picture(name: String, root: View = activity.window.decorView) {
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/$name.png")
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Starts from the main menu; the dealer is set to the player before south, so that south plays first. */
    private fun startSingleOfflineGame(button: Int = R.id.playSingleGameOfflineBtn) {
        // The start-up modules get ready before the main menu opens, as objects outlive each test.
        settle()
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the next settle runs.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        settle()
        activity.findViewById<View>(button)!!.performClick()
        // Polls at most 100 times with 20 ms sleeps, about 2 s of real time, for the game that the
        // click creates; it does not fail by itself when none appears.
        repeat(100) { if (GameManager.eventualGame == null) Thread.sleep(20) }
        GameManager.game.dealer = GameManager.game.players.last()
        // Sixty more settle rounds, 30 s of looper time, give the deal time to finish on the
        // looper before the first tap.
        repeat(6) { settle() }
        // The first start's help panel keeps the menu disabled until it is closed.
        tap(view(R.id.simpleOnBoardingCloseBtn))
    }

    /**
     * The non-null assertion fails the test when id is not in the activity's window, for example
     * when the view is shown in a dialog's own window.
     */
    private fun view(id: Int): View = activity.findViewById(id)!!

    /**
     * Down and up share one timestamp and hit the view's centre in its own coordinates, since the
     * events go straight to the view rather than through the window. With thenSettle false, a
     * second tap can land before the looper has run the first tap's work.
     */
    private fun tap(view: View, thenSettle: Boolean = true) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.width / 2F, view.height / 2F, 0))
        }
        if (thenSettle) settle()
    }

    /**
     * The condition is checked before each of up to 30 settle calls and once more in the
     * assertion. A condition with side effects, such as endOfGameDialog's click, can therefore run
     * up to 31 times. Once it holds, the remaining rounds skip settling.
     */
    private fun settleUntil(condition: () -> Boolean) {
        repeat(30) { if (!condition()) settle() }
        assertTrue(condition())
    }

    /**
     * Adds half the size to the top-left corner in the window: a view at (100, 50) of size 60 by
     * 90 gives (130, 95).
     */
    private fun windowCenter(view: View): Pair<Float, Float> {
        val location = IntArray(2).also { view.getLocationInWindow(it) }
        return location[0] + view.width / 2F to location[1] + view.height / 2F
    }

    /** Drags the card with the finger until its centre is at (x, y) in the window, and lifts it there; the touches go to receiver. */
    private fun drag(card: CardView, x: Float, y: Float, receiver: View = card) {
        // Only one move event is sent, so the card jumps from its centre straight to (x, y). The
        // events are 100 ms apart in event time and carry window coordinates even when they go
        // straight to the card.
        val (fromX, fromY) = windowCenter(card)
        val time = SystemClock.uptimeMillis()
        receiver.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        receiver.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, y, 0))
        receiver.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y, 0))
        settle()
    }

    /** Drops the card near the top of the free table, in its middle or cardWidths and a half further right. */
    private fun dragToTheTable(card: CardView, cardWidths: Int = 0) {
        val melds = view(R.id.meldsView)
        val location = IntArray(2).also { melds.getLocationInWindow(it) }
        // x is the middle of meldsView plus one and a half card widths per step, and y is one card
        // height below meldsView's top. With meldsView at (0, 100), 800 wide, and a card of 60 by
        // 90, cardWidths 3 gives x = 400 + 270 = 670 and y = 190.
        drag(card, location[0] + melds.width / 2F + cardWidths * card.width * 1.5F, location[1] + card.height.toFloat())
    }

    /** Drops the card half over the last card of the meld holding meldCard. */
    private fun dragOnTheMeldOf(card: CardView, meldCard: Byte) {
        // The meld is looked up in the model on every call, so the test fails when no meld holds
        // meldCard, and its last card is always the one most recently added.
        val meld = GameManager.game.eventualMeldContaining(meldCard)!!
        val last = GameCardsRenderer.eventualGameCardsRenderer!!.cardViewForCardUID(meld.cards.last().UID)
        val (x, y) = windowCenter(last)
        // Dropping at the last card's right edge, at its vertical centre, puts the dragged card's
        // centre half over that card.
        drag(card, x + last.width / 2F, y)
    }

    private fun cardView(uid: Byte) = GameCardsRenderer.eventualGameCardsRenderer!!.cardViewForCardUID(uid)

    /**
     * Swaps three (or the given) fives of different suits into south's hand, wherever they were; with onlyTheSet
     * the rest of his hand goes to the stock. The table is then laid out again.
     */
    private fun giveSouthASet(onlyTheSet: Boolean = false, set: List<Byte> = listOf(4, 17, 30)): List<Byte> {
        val game = GameManager.game
        val hand = game.southPlayer.hand.cards.map { it.UID }
        val swap = HashMap<Byte, Byte>()
        // Pairs each set card that south lacks with a card of his hand that is not in the set, and
        // records the swap both ways. If the hand holds 17 but not 4 or 30, then 4 swaps with the
        // first such hand card and 30 with the second. zip stops at the shorter list, and set
        // cards already held stay where they are.
        set.filter { it !in hand }.zip(hand.filter { it !in set }).forEach { (a, b) -> swap[a] = b; swap[b] = a }
        // Every card is replaced by its swap partner or by itself, looked up in allCards so the
        // packs keep the game's own card objects; first throws if a UID is missing there. Only the
        // hands and the stock are rebuilt, and melds are left as they are.
        fun swapped(pack: CPack) = CPack(pack.cards.map { c -> game.allCards.first { it.UID == (swap[c.UID] ?: c.UID) } })
        game.players.forEach { it.hand = swapped(it.hand) }
        game.pack = swapped(game.pack)
        // South keeps only the set cards and the others go to the end of the stock. Laying the set
        // as one meld then empties his hand, which the end-of-game tests rely on.
        if (onlyTheSet) {
            val rest = game.southPlayer.hand.cards.filter { it.UID !in set }
            game.southPlayer.hand = CPack(game.southPlayer.hand.cards - rest.toSet())
            game.pack = CPack(game.pack.cards + rest)
        }
        // Lays the views out again from the changed model; without this call the table would still
        // show the dealt cards.
        GameCardsRenderer.eventualGameCardsRenderer!!.fullRendering(game, false)
        settle()
        return set
    }

    /** Lays the cards as one meld, one drag at a time. */
    private fun layAsOneMeld(cards: List<Byte>) {
        // The first card starts a meld on the free table. Each later card is dropped on the meld
        // holding the first card, whose last card changes with every drag.
        dragToTheTable(cardView(cards[0]))
        cards.drop(1).forEach { dragOnTheMeldOf(cardView(it), cards[0]) }
    }

    /** The activity, with its dialogs, the game and its renderer are stopped, since objects outlive a test. */
    @After
    fun stopTheGame() {
        // A test that failed before building the activity leaves controller uninitialized, and the
        // isDestroyed check skips an activity that a test has already destroyed.
        if (::controller.isInitialized && !controller.get().isDestroyed) controller.pause().stop().destroy()
        // Both objects keep the game and its renderer, which would otherwise carry over into the
        // next test.
        GameManager.destroy()
        GameCardsRenderer.destroy()
    }

    private fun southHandViews(): List<CardView> {
        // Children come in the hand view's child order, not in the order shown on screen. Tests
        // sort by x where screen order matters, and the cast fails if any child is not a CardView.
        val southHand = view(R.id.southPlayerHandView) as ViewGroup
        return (0 until southHand.childCount).map { southHand.getChildAt(it) as CardView }
    }

    @Test
    fun aSingleOfflineGameStartedFromTheMenuIsDealtOnTheTable() {
        startSingleOfflineGame()
        val game = GameManager.game
        assertEquals(CGameStatus.playing, game.infos.status)
        // Both sides are sorted, since the views' child order need not follow the hand's order.
        assertEquals(game.southPlayer.hand.cards.map { it.UID }.sorted(), southHandViews().map { it.cardUID }.sorted())
        picture("dealt-table")
    }

    @Test
    fun doneIsRefusedBeforeDrawingThenTheStockIsTapped() {
        startSingleOfflineGame()
        val game = GameManager.game
        // Done before laying a card or drawing is refused, and the rule's message is shown.
        tap(view(R.id.doneBtn))
        assertEquals(localized(R.string.rules_layACardOrDraw), GameFragment.eventualGameFragment!!.errorMessageBinding!!.errorMessage.text.toString())

        tap(view(R.id.stock))
        // The deal gives south 15 cards, as later tests check, so one draw makes 16, and a view is
        // made for the drawn card.
        assertEquals(16, game.southPlayer.hand.size)
        assertEquals(16, southHandViews().size)
    }

    @Test
    fun sortLaysTheHandOutInTheSortedOrder() {
        startSingleOfflineGame()
        tap(view(R.id.sortBtn))
        val hand = GameManager.game.southPlayer.hand.cards.map { it.UID }
        // Read left to right, the views follow the model's hand order after sorting.
        assertEquals(hand, southHandViews().sortedBy { it.x }.map { it.cardUID })
        val cards = GameManager.game.southPlayer.hand.cards
        // Either order is accepted: by value then colour, or by colour then value.
        assertTrue(cards == cards.sortedWith(compareBy({ it.value }, { it.color })) || cards == cards.sortedWith(compareBy({ it.color }, { it.value })))
    }

    @Test
    fun aMeldLaidByDraggingCardsEndsTheTurnWithDone() {
        startSingleOfflineGame()
        val game = GameManager.game
        val set = giveSouthASet()
        layAsOneMeld(set)
        assertEquals(set.sorted(), game.melds.single().cards.map { it.UID }.sorted())
        assertTrue(set.all { cardView(it).parent == view(R.id.meldsView) })
        // The 15 dealt cards less the three laid.
        assertEquals(12, southHandViews().size)
        picture("table-with-melds")

        tap(view(R.id.doneBtn))
        // Done passes the turn on and adds no card to south's hand, which stays at 12.
        assertFalse(game.eventualCurrentPlayer == game.southPlayer)
        assertEquals(12, game.southPlayer.hand.size)
    }

    @Test
    fun invalidMeldsAreMarkedWhenDoneIsRefusedAndUndoTakesMovesBack() {
        startSingleOfflineGame()
        val game = GameManager.game
        // The two leftmost cards on screen.
        val (first, second) = southHandViews().sortedBy { it.x }
        dragToTheTable(first)
        // Three card widths to the right puts the second card in a separate meld, so two one-card
        // melds exist, and the refused Done shows that they are invalid.
        dragToTheTable(second, 3)
        assertEquals(2, game.melds.size)
        tap(view(R.id.doneBtn))
        assertEquals(localized(R.string.rules_invalidMelds), GameFragment.eventualGameFragment!!.errorMessageBinding!!.errorMessage.text.toString())
        assertTrue(first.evidenced && second.evidenced)

        // One undo takes back only the last move: the second meld returns to the hand (14 views)
        // and the marks are cleared.
        tap(view(R.id.undoBtn))
        assertEquals(first.cardUID, game.melds.single().cards.single().UID)
        assertEquals(14, southHandViews().size)
        assertFalse(first.evidenced)

        dragToTheTable(second, 3)
        // The first undo does not settle, so both undos are dispatched before the looper runs
        // their work. Both must still take effect: the table ends up empty and all 15 cards are
        // back in the hand.
        tap(view(R.id.undoBtn), false)
        tap(view(R.id.undoBtn))
        assertTrue(game.melds.isEmpty())
        assertEquals(15, southHandViews().size)
    }

    @Test
    fun theAutomasTurnsShowOnTheTable() {
        startSingleOfflineGame()
        val game = GameManager.game
        // South draws from the stock, and the automas then take their turns until south's turn
        // comes back.
        tap(view(R.id.stock))
        settleUntil { game.eventualCurrentPlayer == game.southPlayer }
        assertTrue(game.players.drop(1).any { it.turns.isNotEmpty() })
        val renderer = GameCardsRenderer.eventualGameCardsRenderer!!
        for (card in game.allCards) {
            val parent = renderer.cardViewForCardUID(card.UID).parent
            // Cards in melds must be views of meldsView, and south's cards must be views of his
            // hand. Any other card, such as the stock's or an opponent's, must be in neither.
            when (game.cardContainedIn(card.UID)) {
                CCardContainerType.meld -> assertEquals(view(R.id.meldsView), parent)
                CCardContainerType.southPlayerHand -> assertEquals(view(R.id.southPlayerHandView), parent)
                else -> assertFalse(parent == view(R.id.meldsView) || parent == view(R.id.southPlayerHandView))
            }
        }
    }

    /** Shows the scores once the match or game ended, passing over the offer of a rewarded ad. */
    private fun endOfGameDialog(): EndGameAndScores {
        // While the rewarded-ad offer is shown, each check taps its No thanks button before asking
        // whether the scores are on screen.
        settleUntil {
            activity.supportFragmentManager.findFragmentByTag("DoubleYourScoreTillMidnightDialogFragment")?.view
                ?.findViewById<View>(R.id.noThanksBtn)?.performClick()
            EndGameAndScores.isCurrentlyOnScreen()
        }
        // The cast fails if no fragment has this tag.
        return activity.supportFragmentManager.findFragmentByTag("endGameAndScoreDialog") as EndGameAndScores
    }

    @Test
    fun aGamePlayedToItsEndOpensTheEndOfGameDialogAndPlayAgainStartsANewOne() {
        startSingleOfflineGame()
        val game = GameManager.game
        // South holds only the set, so laying it and tapping Done ends the game.
        layAsOneMeld(giveSouthASet(true))
        tap(view(R.id.doneBtn))
        assertEquals(CGameStatus.completed, game.infos.status)

        val dialog = endOfGameDialog()
        // The dialog draws in its own window, so its decor view is pictured instead of the
        // activity's.
        picture("end-dialog", dialog.dialog!!.window!!.decorView)
        dialog._binding.playAgainButton.performClick()
        // Play again must create a new game object, not reuse the completed one, and deal it up to
        // a turn in progress.
        settleUntil { GameManager.eventualGame?.let { it !== game && it.infos.substatus == CGameSubstatus.playerTurnInProgress } == true }
        assertEquals(15, southHandViews().size)
    }

    @Test
    fun aScoreGamesNextMatchIsDealtFromTheScoresDialog() {
        startSingleOfflineGame(R.id.playScoreGameOfflineBtn)
        val game = GameManager.game
        layAsOneMeld(giveSouthASet(true))
        tap(view(R.id.doneBtn))
        // A score game's match ends waiting for the next match instead of completing.
        assertEquals(CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart, game.infos.substatus)

        endOfGameDialog()._binding.nextGameButton.performClick()
        // The next match is dealt on the same game object, which now holds one score entry for
        // south.
        settleUntil { game.infos.substatus == CGameSubstatus.playerTurnInProgress }
        assertEquals(1, game.southPlayer.scores.size)
        assertEquals(15, game.southPlayer.hand.size)
        assertEquals(15, southHandViews().size)
    }

    @Test
    fun aGameSuspendedFromTheMenuIsRestoredAtTheNextStart() {
        startSingleOfflineGame()
        val hand = GameManager.game.southPlayer.hand.cards.map { it.UID }
        tap(view(R.id.menuBtn))
        SecondaryMenuFragment.eventualSecondaryMenuFragment!!.view!!.findViewById<View>(R.id.suspendGameButton)!!.performClick()
        // Suspending clears the game and returns to the main menu.
        settleUntil { GameManager.eventualGame == null }
        assertEquals(R.id.mainMenuFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id)

        controller.pause().stop().destroy()
        // Runs the application's onCreate again, redoing its start-up before a new activity is
        // built. The suspended game must then come back with south's hand in the same order.
        RuntimeEnvironment.getApplication().onCreate()
        settle()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        settleUntil { GameManager.eventualGame?.infos?.substatus == CGameSubstatus.playerTurnInProgress }
        assertEquals(hand, GameManager.game.southPlayer.hand.cards.map { it.UID })
        assertEquals(hand.sorted(), southHandViews().map { it.cardUID }.sorted())
    }

    // The table as a new player tried it (issue 17).

    /** The scores dialog's observers of model updates, as LocalBroadcastManager holds them. */
    private fun scoresDialogObservers(): Int {
        // Reads LocalBroadcastManager's private mReceivers map by reflection and counts the
        // receivers declared inside EndGameAndScores. This depends on the library's field name.
        val receivers = LocalBroadcastManager::class.java.getDeclaredField("mReceivers").apply { isAccessible = true }
            .get(LocalBroadcastManager.getInstance(activity)) as Map<*, *>
        return receivers.keys.count { it!!.javaClass.enclosingClass == EndGameAndScores::class.java }
    }

    @Test
    fun theMenusScoresShowThePlayers() {
        startSingleOfflineGame(R.id.playScoreGameOfflineBtn)
        val observers = scoresDialogObservers()
        tap(view(R.id.menuBtn))
        SecondaryMenuFragment.eventualSecondaryMenuFragment!!.view!!.findViewById<View>(R.id.gameScoresButton)!!.performClick()
        val dialog = endOfGameDialog()
        // Opening the scores from the menu registers exactly one more observer.
        assertEquals(observers + 1, scoresDialogObservers())
        picture("scores-dialog", dialog.dialog!!.window!!.decorView)
        val scores = dialog._binding.playerBasedScoresContainerView.getChildAt(0) as ViewGroup
        val text = (scores.getChildAt(0) as TextView).text
        // The first text of the first player-based score block must name every player.
        GameManager.game.players.forEach { assertTrue(text.contains(it.alias)) }
    }

    @Test
    fun theStockRefusesADrawAfterACardWasLaid() {
        startSingleOfflineGame()
        dragToTheTable(southHandViews().first())
        // Once a card has been laid in the turn, the stock refuses a draw with the same message.
        // The hand stays at 14, the 15 dealt less the one laid.
        tap(view(R.id.stock))
        assertEquals(localized(R.string.rules_layACardOrDraw), GameFragment.eventualGameFragment!!.errorMessageBinding!!.errorMessage.text.toString())
        assertEquals(14, GameManager.game.southPlayer.hand.size)
    }

    @Test
    fun anErrorShowsInFrontOfTheCardsAndButtons() {
        startSingleOfflineGame()
        tap(view(R.id.doneBtn))
        val layout = view(R.id.gameLayout) as ViewGroup
        val error = GameFragment.eventualGameFragment!!.errorMessageBinding!!.root
        // A child with a higher index draws after, and so on top of, the children with lower ones.
        assertTrue(layout.indexOfChild(error) > maxOf(layout.indexOfChild(view(R.id.buttonsView)), layout.indexOfChild(view(R.id.opponentsHandsView))))
    }

    @Test
    fun aTableCardDraggedDownOnAFullTableReachesTheHand() {
        startSingleOfflineGame()
        val game = GameManager.game
        // The stock's cards laid as one-card melds fill rows enough for gameScrollView to scroll.
        game.melds = game.pack.cards.drop(4).map { CMeld(listOf(it)) }
        // The stock keeps its first four cards.
        game.pack = CPack(game.pack.cards.take(4))
        GameCardsRenderer.eventualGameCardsRenderer!!.fullRendering(game, false)
        settle()
        picture("full-table")
        val card = cardView(game.melds.first().cards.single().UID)
        val (x, y) = windowCenter(view(R.id.southPlayerHandView))
        // The events go to the decor view, so they pass down through the hierarchy, where
        // gameScrollView may take them, unlike a drag sent straight to the card.
        drag(card, x, y, activity.window.decorView)
        // The card dropped on south's hand view must move into his hand in the model.
        assertEquals(CCardContainerType.southPlayerHand, game.cardContainedIn(card.cardUID))
    }

    @Test
    fun fourCardMeldsCanBeCompressed() {
        startSingleOfflineGame()
        // Four UIDs give a four-card meld, which makes the compress button appear.
        val set = giveSouthASet(set = listOf(4, 17, 30, 43))
        layAsOneMeld(set)
        val button = view(R.id.toggleDynamicVerticalMeldsLayoutBtn)
        assertEquals(View.VISIBLE, button.visibility)
        // The vertical offset between the first two cards of the meld.
        fun overlap() = GameManager.game.melds.single().cards.take(2).map { cardView(it.UID).y }.let { it[1] - it[0] }
        val expanded = overlap()
        tap(button)
        // Compressed, the offset must be at least 1 px and at least 1 px smaller than the expanded
        // one; a second tap restores the exact expanded offset.
        assertTrue(overlap() in 1F..expanded - 1F)
        tap(button)
        assertEquals(expanded, overlap())
    }

    // The renderers' timing and scrolling (issue 24).

    @Test
    fun meldsCompressedWhileTheTableIsAnimatedAreCompressed() {
        startSingleOfflineGame()
        layAsOneMeld(giveSouthASet(set = listOf(4, 17, 30, 43)))
        fun overlap() = GameManager.game.melds.single().cards.take(2).map { cardView(it.UID).y }.let { it[1] - it[0] }
        val expanded = overlap()
        // The whole table is laid out again with an animation, and the melds are compressed while it runs.
        GameCardsRenderer.eventualGameCardsRenderer!!.fullRendering(GameManager.game, false, 0.3)
        // The tap settles, running both the new layout and the compression, and the compression
        // must still hold afterwards.
        tap(view(R.id.toggleDynamicVerticalMeldsLayoutBtn))
        assertTrue(overlap() in 1F..expanded - 1F)
    }

    @Test
    fun theDepthIsRestoredWhenTheRenderingsSecondsHavePassed() {
        startSingleOfflineGame()
        val layout = view(R.id.gameLayout) as ViewGroup
        fun scrollViewOnTop() = layout.indexOfChild(view(R.id.gameScrollView)) == layout.childCount - 1
        // The scroll view is put on top of gameLayout's children so that the restore can be seen.
        layout.bringChildToFront(view(R.id.gameScrollView))
        // Builds the restorer with 0.5 and an empty completion, and invokes it on the game
        // directly.
        RestoreViewsDepthAfterRendering(0.5, GameCardsRenderer.eventualGameCardsRenderer!!) {}(GameManager.game)
        // Only the main looper advances here, with no settle. After 300 ms the scroll view is
        // still on top, and after 600 ms the depth is restored, so the restore falls due between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(scrollViewOnTop())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertFalse(scrollViewOnTop())
    }

    @Test
    fun anOpponentsFocusScrollsUpToAMeldAboveTheVisibleTable() {
        startSingleOfflineGame()
        val game = GameManager.game
        // All cards but the stock's four laid as one-card melds, in more rows than the table shows.
        game.melds = game.allCards.drop(4).map { CMeld(listOf(it)) }
        game.pack = CPack(game.allCards.take(4))
        // Empty hands leave the melds as the only cards on the table.
        game.players.forEach { it.hand = CPack(emptyList()) }
        GameCardsRenderer.eventualGameCardsRenderer!!.fullRendering(game, false)
        settle()
        val scrollView = view(R.id.gameScrollView) as ScrollView
        // scrollTo clamps to the largest possible offset, so scrolledBy is read back rather than
        // assumed.
        scrollView.scrollTo(0, view(R.id.meldsView).height)
        val scrolledBy = scrollView.scrollY
        // An automa focuses on a meld below the scroll view's top edge and above what is shown.
        val meld = game.melds.last { cardView(it.cards.single().UID).y in scrollView.y + 1..scrolledBy - 1F }
        // The model is set as if the player after south had just played a focus move on that meld,
        // which render reads.
        game.eventualCurrentPlayer = game.playerAfter(game.southPlayer)
        game.lastOtherPlayerExecutedMoveType = CPlayerMoveType.focusScrollViewOnMeld
        game.focusOnMeldContainingCardUID = meld.cards.single().UID
        GameCardsRenderer.eventualGameCardsRenderer!!.render {}
        settle()
        // The scroll must move up until the card's top is at or below the top of what is shown.
        assertTrue(scrollView.scrollY <= cardView(meld.cards.single().UID).y)
        // A focus on a meld shown at the top of the table leaves the table where it is.
        scrollView.scrollTo(0, cardView(meld.cards.single().UID).y.toInt() - 10)
        val shownAt = scrollView.scrollY
        GameCardsRenderer.eventualGameCardsRenderer!!.render {}
        settle()
        // The second render must leave the scroll offset unchanged.
        assertEquals(shownAt, scrollView.scrollY)
    }

    /** Taps a button of the "Stop the game?" alert: Stop, Pause or Go on playing. */
    private fun tapStopAlertButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        settle()
    }

    /** Wins the first match of a score game and taps Quit game on its scores. */
    private fun winAScoreMatchAndQuit() {
        startSingleOfflineGame(R.id.playScoreGameOfflineBtn)
        layAsOneMeld(giveSouthASet(true))
        tap(view(R.id.doneBtn))
        // Quit on the scores opens the stop alert, which callers answer with tapStopAlertButton.
        endOfGameDialog()._binding.quitButton.performClick()
        settle()
    }

    @Test
    fun backLeavesTheInGameMenuOpen() {
        startSingleOfflineGame()
        tap(view(R.id.menuBtn))
        val menu = SecondaryMenuFragment.eventualSecondaryMenuFragment!!
        // Back is sent to the menu dialog itself, which must stay showing.
        menu.dialog!!.onBackPressed()
        settle()
        assertTrue(menu.dialog?.isShowing == true)
    }

    @Test
    fun goingOnPlayingAfterQuitBetweenMatchesBringsTheScoresBack() {
        winAScoreMatchAndQuit()
        // Going on playing brings the scores dialog back, and its next-game button deals the next
        // match.
        tapStopAlertButton(DialogInterface.BUTTON_NEUTRAL)
        endOfGameDialog()._binding.nextGameButton.performClick()
        settleUntil { GameManager.game.infos.substatus == CGameSubstatus.playerTurnInProgress }
    }

    @Test
    fun aGameSuspendedFromTheMenuIsRestoredWhenTheAppIsOpenedAgainInTheSameProcess() {
        startSingleOfflineGame()
        val hand = GameManager.game.southPlayer.hand.cards.map { it.UID }
        tap(view(R.id.menuBtn))
        SecondaryMenuFragment.eventualSecondaryMenuFragment!!.view!!.findViewById<View>(R.id.suspendGameButton)!!.performClick()
        settleUntil { GameManager.eventualGame == null }
        // With the game suspended, back on the main menu finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)

        controller.pause().stop().destroy()
        // Unlike the restore at the next start, the application's onCreate is not run again here,
        // and the game must still come back.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        settleUntil { GameManager.eventualGame?.infos?.substatus == CGameSubstatus.playerTurnInProgress }
        assertEquals(hand, GameManager.game.southPlayer.hand.cards.map { it.UID })
    }

    @Test
    fun aScoreGamePausedBetweenMatchesComesBackWithItsScoresAndNextGame() {
        winAScoreMatchAndQuit()
        // The players' score lists before the pause, compared once the next match is dealt.
        val points = GameManager.game.players.map { it.scores }
        // This answer clears the game, which the next line waits for.
        tapStopAlertButton(DialogInterface.BUTTON_POSITIVE)
        settleUntil { GameManager.eventualGame == null }

        controller.pause().stop().destroy()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // The new activity shows the scores again, titled with south's win.
        val scores = endOfGameDialog()._binding
        assertTrue(scores.endGameAndScoreTitle.text.startsWith(localized(R.string.youWonThisTurn)))
        scores.nextGameButton.performClick()
        settleUntil { GameManager.eventualGame?.infos?.substatus == CGameSubstatus.playerTurnInProgress }
        assertEquals(points, GameManager.game.players.map { it.scores })
    }

    @Test
    fun theScoresOpenAfterTheyFailedToOpenWhileTheAppCameBack() {
        winAScoreMatchAndQuit()
        // Back to the foreground, the scores are due at once, while the fragments resume.
        controller.pause().stop().start().resume()
        settle()
        // Back then opens the stop alert, and going on playing must open the scores that did not
        // open before.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        tapStopAlertButton(DialogInterface.BUTTON_NEUTRAL)
        endOfGameDialog()
    }
}
