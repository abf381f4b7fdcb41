/*
 * Drives every CardView gesture through one shared state. ACTION_DOWN starts a gesture only on
 * south's human turn, for a card in south's hand, a meld or the stock, and stores the source, the
 * view's start position and the raw touch point. ACTION_MOVE drags the view by the raw finger
 * delta, and ACTION_UP turns the gesture into a CPlayerMove for GameManager.execute. A null move,
 * or ACTION_CANCEL, puts the cards back through the renderer. Since source is a single field, only
 * one gesture runs at a time.
 */
package com.telvezo.android.cards.gui.game.gestures

import android.view.MotionEvent
import android.view.View
import com.telvezo.android.cards.R
import com.telvezo.android.cards.alerts.ErrorAlert
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CCardContainerType
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.meldsutils.MeldsChecker
import com.telvezo.android.cards.gui.game.cardviews.CardView
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.utils.localized

/**
 * Turns the human player's taps and drags on card views into moves for GameManager: a tap on the
 * stock draws, a card dragged from the hand or a meld makes a new meld or joins a meld, one dragged
 * within the hand moves there, and one dragged from a meld goes back to the hand. Every CardView routes its touches here.
 */
object CardViewTouchesProcessor : View.OnTouchListener {

    /**
     * Set on ACTION_DOWN; cleared when the gesture executes a move or is cancelled.
     */
    private var source: CardViewSource? = null
    /**
     * Raw screen coordinates stay fixed while the view itself moves, so the drag delta does not
     * drift.
     */
    private var downRawX = 0F
    private var downRawY = 0F
    /**
     * Stays false on a tap; an ACTION_UP on a hand or meld card without movement yields no move.
     */
    private var dragged = false

    fun isThereAGestureInProgress(): Boolean {
        return source != null
    }

    /** Aborts the gesture in progress, if any, and puts its cards back. */
    fun cancelEventualGestureInProgress() {
        // The views are read before source is cleared; with no gesture this returns at once.
        val views = source?.intersectionCheckingCardViews() ?: return
        source = null
        GameCardsRenderer.eventualGameCardsRenderer?.restoreToInitialScaleAndPosition(views)
    }

    /**
     * A game without a south player never allows gestures.
     */
    private fun isSouthHumanTurn(game: CGame): Boolean {
        val south = game.eventualSouthPlayer ?: return false
        return game.infos.substatus == CGameSubstatus.playerTurnInProgress &&
            game.eventualCurrentPlayer == south && south.isHumanPlayerOnThisDevice
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Not consuming the event here lets other handlers get it.
        val cardView = view as? CardView ?: return false
        val game = GameManager.eventualGame ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A touch on another card while a gesture is held, or outside south's turn, is not
                // consumed.
                if (source != null || !isSouthHumanTurn(game)) {
                    return false
                }
                val container = game.cardContainedIn(cardView.cardUID)
                // Cards elsewhere, such as in an opponent's hand or a small stock, ignore the
                // touch.
                if (container != CCardContainerType.southPlayerHand && container != CCardContainerType.meld &&
                    container != CCardContainerType.pack) {
                    return false
                }
                // Red marks from a failed rules check are cleared as soon as a new gesture starts.
                CardViewEvidencer.unevidenceWrongMelds()
                // The source holds only the touched card.
                source = CardViewSource(container, game.cardsWithUUIDs(listOf(cardView.cardUID)))
                cardView.panStartingX = cardView.x
                cardView.panStartingY = cardView.y
                downRawX = event.rawX
                downRawY = event.rawY
                dragged = false
                // Keeps the dragged card drawn above its siblings.
                cardView.bringToFront()
                // The gesture is the card's: gameScrollView must not take a vertical drag away from it.
                cardView.parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val s = source ?: return false
                // Stock cards never move; a stock touch is read as a tap on ACTION_UP. A finger
                // moved 30 px right puts the card 30 px right of panStartingX.
                if (s.container != CCardContainerType.pack) {
                    cardView.x = cardView.panStartingX!! + event.rawX - downRawX
                    cardView.y = cardView.panStartingY!! + event.rawY - downRawY
                    dragged = true
                }
            }
            MotionEvent.ACTION_UP -> {
                val s = source ?: return false
                val move = if (s.container == CCardContainerType.pack) {
                    // A turn either lays cards or draws one: no draw once south moved cards on the table.
                    if (game.getCurrentPlayerTurn().significativeMoves.isNotEmpty()) null.also { ErrorAlert.show(localized(R.string.rules_layACardOrDraw)) }
                    else CPlayerMove(CPlayerMoveType.takeCardFromStock).apply { takeCardFromStock_panningElseTapping = false }
                } else if (dragged) {
                    // The drop point is resolved from the dragged views, then mapped to a move.
                    moveForDrop(game, s, CardViewDestinationDetector.destination(s))
                } else {
                    null
                }
                // No move (a tap off the stock, an illegal drop or a refused draw) restores the
                // views.
                if (move == null) {
                    cancelEventualGestureInProgress()
                } else {
                    // Cleared before executing and without restoring the views, unlike the null
                    // path.
                    source = null
                    GameManager.execute(game.southPlayer.playerID, move) {}
                }
            }
            // When the system cancels the touch, the card goes back where it started.
            MotionEvent.ACTION_CANCEL -> cancelEventualGestureInProgress()
        }
        // Consuming ACTION_DOWN is what makes the view receive the rest of the gesture.
        return true
    }

    /**
     * The branch order matters: a meld destination is tested before either hand case.
     */
    private fun moveForDrop(game: CGame, source: CardViewSource, destination: CardViewDestination): CPlayerMove? {
        val southID = game.southPlayer.playerID
        // Only the two hand moves use the side.
        val toLeft = destination.side == CardViewDestination.CardViewDestinationSide.left
        return when {
            // From the hand or from another meld: a new meld, or joined to a meld.
            destination.container == CCardContainerType.meld ->
                if (destination.cards.isEmpty()) {
                    // An empty spot in the melds area makes a new meld of all the dragged cards.
                    CPlayerMove(CPlayerMoveType.createNewMeld).apply { createNewMeld_newMeldCardsUIDS = source.cardUIDs }
                } else if (destination.source2destOnMeldsAreaSuccessfulCompatibility?.success == true) {
                    val meld = game.eventualMeldContaining(destination.cards.first().uid)!!
                    val positions = MeldsChecker().attachPositions(meld.cards, source.cards)
                    // A meld still being built takes the cards wherever they fit, or at its end.
                    if (positions.isEmpty()) CPlayerMove(CPlayerMoveType.attachCardReorderingMeld).apply {
                        attachCardReorderingMeld_toMeldContainingCardUID = destination.cards.first().uid
                        attachCardReorderingMeld_cardToBeAttacchedUIDs = source.cardUIDs
                    } else CPlayerMove(CPlayerMoveType.attachCardToMeld).apply {
                        attachCardToMeld_toMeldContainingCardUID = destination.cards.first().uid
                        attachCardToMeld_cardToBeAttacchedUIDs = source.cardUIDs
                        // When the cards fit at more than one position, the first one
                        // attachPositions returns is used.
                        attachCardToMeld_atPosition = positions.first()
                    }
                } else {
                    // A meld the cards do not fit returns null, so the gesture is cancelled.
                    null
                }
            // Hand to hand needs a target card; a drop on an empty part of the hand falls to else
            // and gives no move.
            source.container == CCardContainerType.southPlayerHand && destination.container == CCardContainerType.southPlayerHand &&
                destination.cards.isNotEmpty() ->
                CPlayerMove(CPlayerMoveType.moveCardInHand).apply {
                    moveCardInHand_cardsToBeMoved = source.cardUIDs
                    moveCardInHand_destinationCard = destination.cards.first().uid
                    moveCardInHand_moveToLeftElseToRight = toLeft
                    moveCardInHand_playerID = southID
                }
            source.container == CCardContainerType.meld && destination.container == CCardContainerType.southPlayerHand ->
                CPlayerMove(CPlayerMoveType.moveCardToHand).apply {
                    moveCardToHand_cardsToBeMoved = source.cardUIDs
                    // Unlike a move within the hand, a card from a meld may land on an empty hand
                    // area, leaving the destination card null.
                    moveCardToHand_destinationCard = destination.cards.firstOrNull()?.uid
                    moveCardToHand_moveToLeftElseToRight = toLeft
                    moveCardToHand_playerID = southID
                }
            else -> null
        }
    }
}
