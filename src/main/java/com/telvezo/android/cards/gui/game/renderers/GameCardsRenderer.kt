/*
 * Keeps the game's on-screen card views in step with the game model. Each card UID gets one
 * CardView, and the views are moved between the stock, discard pile, small stocks, melds area and
 * player hand views. A single renderer is set up from the companion object and receives game-model
 * notifications in onReceive. render then picks a step from the game status and substatus:
 * spreading the pack, gathering it at the dealer, shuffling, placing small stocks, dealing,
 * positioning the discard pile and stock, or a full rendering during play. Nearly all of these
 * steps go through moveCardViews, which either snaps views into place or builds AnimatorSets, and
 * then passes control on through a (CGame) -> Unit completion that runs only while GameManager
 * still has a game. During a full rendering with a positive speed, every move is merged into one
 * shared AnimatorSet that is started only after all containers have queued their moves.
 */
package com.telvezo.android.cards.gui.game.renderers

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.RelativeLayout
import com.telvezo.android.cards.databinding.FragmentGameBinding
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CCardContainerType
import com.telvezo.android.cards.gameengine.gamemodel.CGame
import com.telvezo.android.cards.gameengine.gamemodel.CGameMode
import com.telvezo.android.cards.gameengine.gamemodel.CGameStatus
import com.telvezo.android.cards.gameengine.gamemodel.CGameSubstatus
import com.telvezo.android.cards.gameengine.gamemodel.CPack
import com.telvezo.android.cards.gameengine.gamemodel.MovesExecutionSpeed
import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayer
import com.telvezo.android.cards.gameengine.gamemodel.player.CPlayerGameTablePosition
import com.telvezo.android.cards.gui.game.cardviews.CardView
import com.telvezo.android.cards.gui.game.cardviews.CardViewMetrics
import com.telvezo.android.cards.gui.game.cardviews.paintcode.FrenchCards
import com.telvezo.android.cards.gui.game.gestures.CardGesturesUtils
import com.telvezo.android.cards.gui.game.renderers.meldsrenderers.MeldsRenderer
import com.telvezo.android.cards.startupmanager.modules.ModAdvertisements
import com.telvezo.android.cards.startupmanager.modules.ModConstants
import com.telvezo.android.cards.startupmanager.modules.settings.model.Settings
import com.telvezo.android.cards.startupmanager.modules.settings.model.canTakeMoreThanOneCardFromDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.mustTakeAllCardsOrNoneFromDiscardPile
import com.telvezo.android.cards.startupmanager.modules.settings.model.cardsInitiallyShownOnScreenAreSlightlyRotated
import com.telvezo.android.cards.startupmanager.modules.settings.model.showRotateCardsOnMeldsModifiedByAdversaires
import com.telvezo.android.cards.startupmanager.modules.settings.model.discardPileIsShuffledWhenRebuildingStock
import com.telvezo.android.cards.startupmanager.modules.settings.model.fastCardDistribution
import com.telvezo.android.cards.startupmanager.modules.settings.model.movesExecutionSpeed
import com.telvezo.android.cards.startupmanager.modules.settings.model.cardsDistributedToEachPlayerCount
import com.telvezo.android.cards.startupmanager.modules.settings.model.hasDiscardPile
import com.telvezo.android.cards.startupmanager.modules.soundsandmusic.ModSoundManager
import com.telvezo.android.cards.utils.CurrGame
import com.telvezo.android.cards.utils.convertedPosition
import com.telvezo.android.cards.utils.convertPoint
import com.telvezo.android.cards.utils.screenSizeInPixels
import com.telvezo.android.cards.utils.isOnAVerySmallLandscapeWidthDevice
import com.telvezo.android.cards.utils.iPadEquivalentElseSmaller
import com.telvezo.android.cards.utils.notificationcenter.NotificationCenter
import com.telvezo.android.cards.utils.notificationcenter.NotificationType
import java.util.Date
import kotlin.math.abs
import kotlin.random.Random

/**
 * The renderer is also a BroadcastReceiver, so NotificationCenter can deliver game-model updates
 * to onReceive. It is built from the game's full card list and keeps one CardView per card for its
 * whole life.
 */
class GameCardsRenderer(binding: FragmentGameBinding,
                        cards: List<CCard>): BroadcastReceiver() {

    /**
     * View binding of the game fragment. Every superview a card can sit in (stock, discard pile,
     * small stocks, melds, hands) and the layered overlay views are reached through it.
     */
    val binding: FragmentGameBinding
    /**
     * Card views keyed by card UID, created once in init for every card passed in. The !! lookups
     * elsewhere require every UID the game uses to have been in that initial list.
     */
    private val cardViews: HashMap<Byte, CardView>
    /**
     * For each table seat, when that hand was last laid out. refreshPlayerHand compares this with
     * the player's hand update time to skip unchanged hands, and Date(0) makes the next refresh
     * always run.
     */
    private val handLastRenderTime = HashMap<CPlayerGameTablePosition, Date>()
    /**
     * Set by render and fullRendering while the game is restoring or the Android view was
     * destroyed. While it is set, moveCardViews snaps views into place instead of animating them.
     */
    private var turnOffAllAnimationsWhileRestoringIsInProgress: Boolean = false
    /**
     * While true, applyRenderingOptimizations returns false, so every container is re-rendered. It
     * is set by a non-optimized fullRendering and cleared again in fullRenderingFinalOperations.
     */
    private var renderingOptimizationsTurnedOff = false
    /**
     * Non-null only while an animated fullRendering is collecting moves. moveCardViews merges its
     * animator into this set instead of starting it, so the queued moves are started together
     * later.
     */
    private var fullRenderingInProgressWithAnimationSpeedAnimatorSet: AnimatorSet? = null

    companion object {

        private const val DEBUG_TAG = "GameCardsRenderer"
        /**
         * The single live renderer: setup replaces it and destroy clears it. The static helpers
         * below do nothing while it is null.
         */
        private var renderer: GameCardsRenderer? = null
        val eventualGameCardsRenderer: GameCardsRenderer?
            get() { return renderer }

        /**
         * Creates the renderer for the given game and subscribes that one instance to three
         * notification types. Both model-updated variants lead to render, and the third forces the
         * discard pile to be laid out again.
         */
        fun setup(binding: FragmentGameBinding, game: CGame) {

            renderer = GameCardsRenderer(binding = binding, cards = game.allCards)

            NotificationCenter.addObserver(
                NotificationType.ONMDGameManagerGameModelUpdatedForGameCardsRendererDoNotExecuteCompletionAtVisualRenderingCompletion,
                renderer!!
            )
            NotificationCenter.addObserver(
                NotificationType.ONMDGameManagerGameModelUpdatedForGameCardsRendererExecuteCompletionAtVisualRenderingCompletion,
                renderer!!
            )
            NotificationCenter.addObserver(
                NotificationType.ONMDGameForceRenderingOfDiscardPileIfPossible,
                renderer!!
            )
        }

        /**
         * Unsubscribes the same instance that setup registered, then runs its teardown hook and
         * drops the reference, so later static calls find no renderer.
         */
        fun destroy() {
            NotificationCenter.removeObserver(renderer)
            eventualGameCardsRenderer?.let {
                it.internalDestroy()
            }
            renderer = null
        }

        /**
         * Asks the view for this UID to redraw its decoration. It silently does nothing when there
         * is no renderer or no view for that UID.
         */
        fun decorateCard(cardUID: Byte) {
            renderer?.let {
                val cardView = it.cardViews[cardUID]
                cardView?.let {
                    it.decorate()
                }
            }
        }

        fun decorateCard(card: CCard) {
            decorateCard(cardUID = card.UID)
        }

        /**
         * Shared empty completion. It is the default for fullRendering and is used by the instant
         * branch of renderAllCards, which calls the real completion itself.
         */
        object fullRenderingNoOp: (CGame) -> Unit {
            override fun invoke(game: CGame) { }
        }

        /**
         * Last steps of every fullRendering: invalidate all card views so their borders show the
         * current status and ownership, turn optimizations back on if this pass disabled them,
         * then give the current game to the completion if a game still exists.
         */
        private fun fullRenderingFinalOperations(renderer: GameCardsRenderer,
                                                 optimizedRendering: Boolean,
                                                 completion: (CGame) -> Unit) {

            renderer.updateCardViewsBordersDependingOnTheirStatusAndOwnership()

            if (!optimizedRendering) {
                renderer.turnOnRenderingOptimizations()
            }

            renderer.executeIfPossible(completion)
        }

        object moveCardViewsNoOp: () -> Unit {
            override fun invoke() { }
        }

        private object restoreToInitialScaleAndPositionNoOp: () -> Unit {
            override fun invoke() { }
        }
        /**
         * Wraps completion in a listener that calls it from onAnimationEnd; the other callbacks
         * are empty.
         */
        private fun restoreToInitialScaleAndPositionOnEnd(completion: () -> Unit): Animator.AnimatorListener {

            return object: Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    completion()
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
            }
        }

        /**
         * Duration in seconds of each shuffle step. Debug flags win in order (hyper-slow 2.0
         * before hyperfast 0.0), and fast distribution halves the normal 0.3 to 0.15. A result of
         * 0.0 makes moveCardViews place the cards without animation.
         */
        private fun shufflePackCardsShuffleDuration(): Double {

            if (ModConstants.debugHyperSlowShuffling) {
                return 2.0
            }

            if (ModConstants.debugHyperfastAnimations) {
                return 0.0
            }

            if (Settings.fastCardDistribution) {
                return 0.15
            }

            return 0.3
        }

        /**
         * Example: if the first nextInt returns 0 the factor is 1, and a second value of 7 adds 8,
         * so a default of 0 becomes 8. If the first returns 1 the factor is 0 and the default is
         * kept. Offsets therefore lie between 0 and 20 and are never negative.
         */
        private fun shufflePackCardsShuffledCardRotation(defaultRotation: Float): Float {

            if (ModConstants.debugTurnOffAllCardsRotations) {
                return 0.0F
            }

            return defaultRotation + ((1 - Random.nextInt(from = 0, until = 2)) * (1 + Random.nextInt(
                from = 0,
                until = 20
            )))
        }

        /**
         * While splitting, even UIDs go to the left center and odd UIDs to the right, so UID 14
         * goes left and UID 15 goes right. Once splitting stops, every card goes to the center.
         */
        private fun shufflePackCardsTillLastPackCenter(shuffleLeftOrRightSide: Boolean,
                                                       card: CCard,
                                                       leftCenter: PointF,
                                                       rightCenter: PointF,
                                                       centerCenter: PointF): PointF {

            if (shuffleLeftOrRightSide) {
                if ((card.UID.toInt() % 2) == 0) {
                    return leftCenter
                }
                return rightCenter
            }

            return centerCenter
        }

        /**
         * Animates the packs one after another, recursing from each step's completion: the head
         * pack's cards move into the melds view and the rest are passed on. With [copy1, copy2,
         * copy3, pack], the three copies are split left and right with the shuffle sound, and the
         * real pack, processed last, is stacked on the center. An empty list ends with
         * completion(game).
         */
        internal fun shufflePackCardsTillLastPack(
            defaultRotation: Float,
            renderer: GameCardsRenderer,
            leftCenter: PointF, rightCenter: PointF,
            packs: List<CPack>,
            shuffleLeftOrRightSide: Boolean,
            centerCenter: PointF,
            game: CGame,
            completion: (CGame) -> Unit) {

            if (packs.isEmpty()) {
                completion(game)
                return
            }

            // Works on a copy, so removing the head never changes the list the caller passed in.
            // Each recursion level gets the shortened copy.
            val _packs = packs.toMutableList()

            val pack = _packs.removeAt(0)

            val centersX = mutableListOf<Float>()
            val centersY = mutableListOf<Float>()
            val centerRotations = mutableListOf<Float>()

            for (card: CCard in pack.cards) {

                val center = shufflePackCardsTillLastPackCenter(
                    shuffleLeftOrRightSide = shuffleLeftOrRightSide,
                    card = card,
                    leftCenter = leftCenter,
                    rightCenter = rightCenter,
                    centerCenter = centerCenter
                )

                centersX.add(element = center.x)
                centersY.add(element = center.y)
                centerRotations.add(element = shufflePackCardsShuffledCardRotation(
                    defaultRotation = defaultRotation
                ))
            }

            renderer.moveCardViews(
                cards = pack.cards,
                toSuperview = renderer.binding.meldsView,
                leftXs = centersX,
                topYs = centersY,
                rotations = centerRotations,
                duration = shufflePackCardsShuffleDuration(),
                executeBeforeAnimation = {
                    if (shuffleLeftOrRightSide) {
                        // moveCardViews runs this hook at animation start, so the sound plays once
                        // per split step and not for the final stacking step.
                        ModSoundManager.playCardsShuffling()
                    }
                },
                completion = { _ ->
                    // The last remaining pack is placed on the final center.
                    shufflePackCardsTillLastPack(
                        defaultRotation = defaultRotation,
                        renderer = renderer,
                        leftCenter = leftCenter,
                        rightCenter = rightCenter,
                        packs = _packs,
                        shuffleLeftOrRightSide = _packs.size > 1,
                        centerCenter = centerCenter,
                        game = game,
                        completion = completion
                    )
                }
            )
        }

        /**
         * Per-card dealing time in seconds. Fast distribution gives 0.0, which distributePackCards
         * turns into an instant, non-animated deal. Example: at normal speed, 0.2 s per card over
         * 40 dealt cards gives 8.0 s in total.
         */
        private fun distributePackCardsSingleCardDistributionDuration(): Double {

            if (ModConstants.debugHyperfastAnimations) {
                return 0.0
            }

            if (ModConstants.debugHyperslowAnimations) {
                return 2.0
            }

            if (Settings.fastCardDistribution) {
                return 0.0
            }

            return when (MovesExecutionSpeed.valueOf(value = Settings.movesExecutionSpeed)) {
                MovesExecutionSpeed.veryslow -> 0.5
                MovesExecutionSpeed.slow -> 0.3
                MovesExecutionSpeed.normal -> 0.2
                MovesExecutionSpeed.fast -> 0.15
            }
        }

        /**
         * Target top-left point, in the melds view, for a dealt card before the hands are laid
         * out. On a 1080x1920 screen with 120-wide cards, north gets x 480 at y 50, east gets x
         * 910 with y 480, west keeps x 50 with y 480, and south sits 50 px above the bottom edge
         * minus one card height.
         */
        private fun distributePackCardsDistributedCardFinalPosition(position: CPlayerGameTablePosition): PointF {

            val screenSize = screenSizeInPixels()
            // Defaults for the axis a seat does not set: north keeps y 50 and west keeps x 50.
            var centerX = 50.0F
            var centerY = 50.0F

            when (position) {
                CPlayerGameTablePosition.north -> {
                    centerX = (screenSize.width.toFloat() / 2) -
                            (CardViewMetrics.cardWidth.toFloat() / 2)
                }
                CPlayerGameTablePosition.east -> {
                    centerX = screenSize.width.toFloat() -
                            CardViewMetrics.cardWidth.toFloat() - 50
                    centerY = screenSize.height / 4.0F
                }
                CPlayerGameTablePosition.south -> {
                    centerX = (screenSize.width.toFloat() / 2) -
                            (CardViewMetrics.cardWidth.toFloat() / 2)
                    centerY = screenSize.height.toFloat() -
                            CardViewMetrics.cardHeight.toFloat() - 50
                }
                CPlayerGameTablePosition.west -> {
                    centerY = screenSize.height / 4.0F
                }
            }

            return PointF(centerX, centerY)
        }

        private fun distributePackCardsCardsToBeDistributedToEachPlayer(): Int {

            return Settings.cardsDistributedToEachPlayerCount
        }

        /**
         * Completion for the dealing animation: refresh card borders, then pass the current game,
         * if one exists, to the caller's completion. The game argument of the returned function is
         * not used.
         */
        private fun distributePackCardsDone(game: CGame,
                                            renderer: GameCardsRenderer,
                                            completion: (CGame) -> Unit): (CGame) -> Unit {

            return fun(game: CGame) {
                renderer.updateCardViewsBordersDependingOnTheirStatusAndOwnership()
                renderer.executeIfPossible(completion = completion)
            }
        }

        object moveCardViewsOnEnd {

            /**
             * Builds the end listener for moveCardViews. A null completion gives a listener that
             * does nothing. A non-null one runs only while GameManager still has a game, and it
             * receives GameManager.game rather than any game captured earlier.
             */
            operator fun invoke(completion: ((CGame) -> Unit)? = null, renderer: GameCardsRenderer):
                Animator.AnimatorListener {

                return object: Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {
                        completion?.let {
                            renderer.executeIfPossible(completion = it)
                        }
                    }
                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationCancel(animator: Animator) {}
                }
            }

        }

        object moveCardViewsOnStart {
            /**
             * Start listener for the all-at-once mode of moveCardViews. It raises each moved view
             * to the top of its parent in list order, so the last card is drawn above the others,
             * then runs the caller's pre-animation hook, such as a sound.
             */
            operator fun invoke(
                cards: List<CCard>,
                executeBeforeAnimation: () -> Unit,
                renderer: GameCardsRenderer
            ): Animator.AnimatorListener {

                return object: Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        for (card: CCard in cards) {
                            renderer.cardViewForCardUID(cardUID = card.UID).bringToFront()
                        }
                        executeBeforeAnimation()
                    }
                    override fun onAnimationEnd(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationCancel(animator: Animator) {}
                }
            }
        }

        private object recursivePlaceSmallStockSilent {

            /**
             * Returns the pre-animation hook for placing one small stock; it plays the
             * card-rotating sound unless silent is set.
             */
            operator fun invoke(silent: Boolean): () -> Unit {
                return {
                    if (!silent) {
                        ModSoundManager.playRotatingCard()
                    }
                }
            }
        }
        private object recursivePlaceSmallStockDone {
            /**
             * Completion after one small stock is placed: it recurses with the next lower index
             * until index 0 is done, then calls the final completion once. Example with three
             * stocks: indexes 2, 1 and 0 are placed in turn, then completion runs.
             */
            operator fun invoke(smallStockIndex: Int,
                                completion: (CGame) -> Unit,
                                game: CGame,
                                renderer: GameCardsRenderer,
                                smallStockCanBeTakenFromSouthPlayer: Boolean): (CGame) -> Unit {

                return { _ ->

                    if (smallStockIndex > 0) {
                        renderer.recursivePlaceSmallStock(
                            game = game,
                            smallStockCanBeTakenFromSouthPlayer = smallStockCanBeTakenFromSouthPlayer,
                            smallStockIndex = smallStockIndex - 1,
                            completion = completion
                        )
                    } else {
                        renderer.executeIfPossible(completion = completion)
                    }
                }
            }
        }

        private object createSmallStocksIfNecessaryDone {
            /**
             * Completion after all small stocks are placed. Only completion is read; the other
             * arguments are not used.
             */
            operator fun invoke(currentSmallStockCanBeTaken: Boolean,
                                game: CGame,
                                renderer: GameCardsRenderer,
                                completion: (CGame) -> Unit): (CGame) -> Unit {

                return { _ ->
                    renderer.executeIfPossible(completion = completion)
                }
            }
        }

        private object refreshHorizontalNorthPlayerHandDone {

            /**
             * Follow-up after the north hand animation: flip cards whose covered state changed,
             * redraw jokers in their assigned colors, and invalidate every card view.
             */
            operator fun invoke(cards: List<CCard>, renderer: GameCardsRenderer): (CGame) -> Unit {

                return fun(game: CGame) {
                    renderer.updateCoveredUncoveredIfNecessary(
                        ingame = game
                    )
                    renderer.updateJokersAssignedColors()
                    renderer.updateCardViewsBordersDependingOnTheirStatusAndOwnership()
                }
            }

        }

        private object refreshVerticalPlayerHandsDone {

            /**
             * Same follow-up as for the north hand, run after the east or west hand is laid out;
             * position and cards are not read.
             */
            operator fun invoke(position: CPlayerGameTablePosition,
                                cards: List<CCard>,
                                renderer: GameCardsRenderer): (CGame) -> Unit {

                return fun(game: CGame) {
                    renderer.updateCoveredUncoveredIfNecessary(ingame = game)
                    renderer.updateJokersAssignedColors()
                    renderer.updateCardViewsBordersDependingOnTheirStatusAndOwnership()
                }
            }

        }

        object renderAllCardsCompletion {

            /**
             * Completion for animated renderAllCards. It waits half the move duration on the main
             * looper, then restores the default layer order and calls the caller's completion.
             * Example: a speed of 0.45 s gives a 225 ms delay; a speed of zero or less is posted
             * with no delay.
             */
            operator fun invoke(
                moveRenderingExecutionSpeed: Double,
                renderer: GameCardsRenderer,
                completion: (CGame) -> Unit
            ): (CGame) -> Unit {

                return fun(game: CGame) {

                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            renderer.restoreViewsDepthAfterAllCardsRendering()
                            renderer.executeIfPossible(completion = completion)
                        },
                        if (moveRenderingExecutionSpeed <= 0.0)
                            0L
                        else
                            (moveRenderingExecutionSpeed * 1000 / 2).toLong())
                }
            }
        }

        private object renderEventualDiscardPileNoOp: (CGame) -> Unit {
            override fun invoke(game: CGame) { }
        }

        /**
         * When the last remote move rearranged a remote player's hand, adds the other-players hand
         * container to a copy of the list, so that hand is redrawn even if the move mapping left
         * it out. Otherwise the list is returned unchanged.
         */
        private fun areasToBeRenderedDependingOnLastPlayerMoveAddEventualRemotePlayerHandRendering(
            containers: List<CCardContainerType>): List<CCardContainerType> {

            if (GameManager.lastExecutedRemoteMoveType == CPlayerMoveType.moveCardInRemotePlayerHand) {

                val _containers = containers.toMutableList()
                _containers.add(element = CCardContainerType.otherPlayerHand)

                return _containers

            } else {

                return containers
            }
        }

        /**
         * Length in milliseconds of the focusOnMeld scroll; zero under hyperfast debug animations.
         */
        private fun focusOnMeldScrollDuration(): Long {

            if (ModConstants.debugHyperfastAnimations) {
                return 0
            }

            return 700L
        }

        /**
         * Spreads every pack card in one row across the melds view, centred vertically in the
         * screen height left after any banner ad. Example: 1000 px wide with 108 cards gives a 200
         * px margin, finalX 800 and a step of (800/2)/(108/2) ≈ 7.4 px. The first card's left edge
         * is then at 100 minus half a card, and the last card about 793 px to its right.
         */
        private fun disposePackCardsOnScreenInternal(
            renderer: GameCardsRenderer,
            game: CGame,
            fromOutsideOfScreen: Boolean,
            completion: (CGame) -> Unit) {

            val screenSize = screenSizeInPixels()
            val packCardsVerticalMargin = 0.0F
            val centerYMeldsViewHeight = screenSize.height - ModAdvertisements.bannerAdHeightIfPresent - packCardsVerticalMargin
            val gameScrollView = renderer.binding.gameScrollView

            gameScrollView.offsetLeftAndRight(0)
            gameScrollView.offsetTopAndBottom(0)

            val pack = game.pack
            // Top Y that centres a full-size card in the area above the banner: half the usable
            // height minus half a card height.
            val centerY = (centerYMeldsViewHeight.toFloat() / 2.0F) - (CardViewMetrics.cardHeight.toFloat() / 2.0F)

            val cardsHorizontalMargin = screenSize.width.toFloat() * 0.2F

            val initialX = (cardsHorizontalMargin.toFloat() / 2.0F) - (CardViewMetrics.cardWidth.toFloat() / 2.0F)
            val finalX = screenSize.width.toFloat() - cardsHorizontalMargin
            // Horizontal step between cards. Half of finalX divided by half the card count equals
            // finalX divided by the count.
            val totalDistanceX = (finalX / 2.0F) / (pack.cards.size.toFloat() / 2.0F)

            val cardSize = renderer.cardSize(superView = renderer.binding.meldsView)

            if (fromOutsideOfScreen) {
                val centerFromScreenLeft = -CardViewMetrics.cardWidth.toFloat() / 2.0F

                // With fromOutsideOfScreen, each card is first snapped to x = -cardWidth/2 at full
                // alpha, so the animated move below starts half off the left edge. Each card gets
                // one random rotation here and another in the loop below.
                pack.cards.forEach {
                    val rotation = renderer.disposePackCardsOnScreenRotation()

                    renderer.moveCardViewWithoutAnimations(
                        cardUID = it.UID,
                        toSuperview = renderer.binding.meldsView,
                        leftX = centerFromScreenLeft,
                        topY = centerY,
                        width = cardSize.width,
                        height = cardSize.height,
                        rotation = rotation,
                        changeAlphaValueTo = 1.0F)
                }
            }

            val leftXs = mutableListOf<Float>()
            val topYs = mutableListOf<Float>()
            val rotations = mutableListOf<Float>()

            for (indexedCard: IndexedValue<CCard> in pack.cards.withIndex()) {

                val centerX = initialX + (indexedCard.index.toFloat() * totalDistanceX)
                leftXs.add(element = centerX)
                topYs.add(element = centerY)

                rotations.add(element = renderer.disposePackCardsOnScreenRotation())
            }

            // Fixed 0.4 s slide regardless of the speed settings; while restoring it still becomes
            // an instant placement.
            val duration = 0.4

            renderer.moveCardViews(
                cards = pack.cards,
                toSuperview = renderer.binding.meldsView,
                leftXs = leftXs,
                topYs = topYs,
                rotations = rotations,
                duration = duration,
                executeBeforeAnimation = {
                    if (game.infos.status == CGameStatus.playing) {
                        ModSoundManager.playCardSliding(duration)
                    }
                },
                completion = completion)
        }
    }

    /**
     * Resets FrenchCards state before any CardView is created, then builds one view per card in
     * the order of cards. That order matters because shufflePackCards reads the first view's
     * position. Every seat starts at Date(0), so its first refresh is never skipped.
     */
    init {

        FrenchCards.resetAtNewRendererCreation()

        this.binding = binding

        // The map is created with room for at least 16 entries, even for an empty or very short
        // card list.
        val mapDictionaryCount = maxOf(cards.size, 16)
        this.cardViews = LinkedHashMap<Byte, CardView>(mapDictionaryCount).apply {
            cards.forEach {
                put(it.UID, CardView(it.UID))
            }
        }
        handLastRenderTime[CPlayerGameTablePosition.south] = Date(0)
        handLastRenderTime[CPlayerGameTablePosition.west] = Date(0)
        handLastRenderTime[CPlayerGameTablePosition.east] = Date(0)
        handLastRenderTime[CPlayerGameTablePosition.north] = Date(0)
    }

    /**
     * Width and height a card view gets in a particular superview, as chosen by cardSize.
     */
    private data class CardViewSize(val width: Int, val height: Int)

    private fun turnOffRenderingOptimizations() {

        renderingOptimizationsTurnedOff = true
    }

    private fun turnOnRenderingOptimizations() {

        renderingOptimizationsTurnedOff = false
    }

    /**
     * Decides whether partial rendering based on the last move may be used. It is refused once the
     * game or turn is completed, when cards are forced uncovered for debugging, after the Android
     * view was destroyed, while restoring, and during a non-optimized full rendering. In each of
     * these cases every container is re-rendered.
     */
    private fun applyRenderingOptimizations(ingame: CGame): Boolean {

        if (ingame.infos.isGameCompletedOrTurnCompleted) {
             return false
        }

        if (ModConstants.debugForceCardsAlwaysUncovered) {
            return false
        }

        if (ingame.infos.destroyViewCalledOnAndroidDevice) {
            return false
        }

        if (ingame.infos.isRestoring) {
            return false
        }

        return !this.renderingOptimizationsTurnedOff
    }

    private fun internalDestroy() {

    }

    /**
     * Entry point for NotificationCenter broadcasts. The forced discard-pile notification only
     * lays out the discard pile again. Any other action calls render, and its completion flips
     * cards at game or turn end, redraws jokers, and tells GameManager to proceed, passing whether
     * the notification was the DoNotExecuteCompletion variant.
     */
    override fun onReceive(context: Context?, intent: Intent?) {

        when (intent!!.action) {

            NotificationType.ONMDGameForceRenderingOfDiscardPileIfPossible.toString() -> {
                forceRenderingOfDiscardPileIfPossible()
            } else -> {
                render(completion = fun(ingame: CGame) {

                    // Covered and uncovered state is re-checked here only when the game or turn is
                    // completed; during play, the hand refresh completions handle flipping.
                    if (ingame.infos.isGameCompletedOrTurnCompleted) {
                        updateCoveredUncoveredIfNecessary()
                    }
                    updateJokersAssignedColors()

                    val doNotExecuteCompletionAtVisualRenderingCompletion = (
                            intent.action ==
                                    NotificationType.ONMDGameManagerGameModelUpdatedForGameCardsRendererDoNotExecuteCompletionAtVisualRenderingCompletion.toString()
                            )

                    GameManager.proceedToNextPhaseIfNecessary(doNotExecuteCompletionAtVisualRenderingCompletion)
                })
            }
        }
    }

    /**
     * Guard at the top of most rendering steps. It returns true when no game was passed, when
     * GameManager has no current game, or when the given game belongs to another match, for
     * example a completion still running for a match that has since been replaced.
     */
    fun forceExitGameIsNotAvailableAnymore(game: CGame?): Boolean {

        val ingame = game ?: return true

        if (GameManager.eventualGame == null) {
            return true
        }

        return (GameManager.game.matchID != ingame.matchID)
    }

    /**
     * Resets the south timestamp to Date(0) so refreshPlayerHand cannot skip this hand as
     * unchanged, then lays the hand out at once.
     */
    fun forceRenderingOfSouthPlayerHandIfPossible() {

        if (GameManager.eventualGame == null) {
            return
        }

        GameManager.eventualGame?.eventualSouthPlayer ?: return

        this.handLastRenderTime[CPlayerGameTablePosition.south] = Date(0)

        refreshPlayerHand(
            game = GameManager.eventualGame!!,
            player = GameManager.eventualGame!!.eventualSouthPlayer!!)
    }

    /**
     * Delegates to a new MeldsRenderer, passing the current game and the views it measures
     * against; returns false when no game is loaded.
     */
    fun isThereSomeCompressableMeldOnGameField(): Boolean {

        if (GameManager.eventualGame == null) {
            return false
        }

        return MeldsRenderer().isThereSomeCompressableMeldOnGameField(
            GameManager.game,
            this,
            this.binding.playerLabelsView,
            this.binding.stock,
            this.binding.verticalTeamSeparator)
    }

    /**
     * Sends the current game state to the matching rendering step, each of which ends by calling
     * completion. Statuses and substatuses that are not listed do nothing and never call
     * completion. The restoring flag is set first, so every move made below is instant while
     * restoring.
     */
    fun render(completion: (CGame) -> Unit) {

        if (GameManager.eventualGame == null) {
            return
        }

        val ingame = GameManager.game

        this.turnOffAllAnimationsWhileRestoringIsInProgress = (
                ingame.infos.isRestoring ||
                ingame.infos.destroyViewCalledOnAndroidDevice)

        when (ingame.infos.status) {
            CGameStatus.destroying, CGameStatus.interrupting -> {
                disposePackCardsOnScreen(
                    game = ingame,
                    completion = completion)
            }

            // During play, the substatus picks either a step of the dealing sequence or the turn
            // rendering.
            CGameStatus.playing -> {

                when (ingame.infos.substatus) {
                    CGameSubstatus.buildingModel -> {
                        disposePackCardsOnScreen(
                            game = ingame,
                            fromOutsideOfScreen = true,
                            completion = completion)
                    }
                    // The next match also begins with the pack spread sliding in from the left, as
                    // when the model is first built.
                    CGameSubstatus.scoreGameStartingNextMatch -> {
                        disposePackCardsOnScreen(
                            game = ingame,
                            fromOutsideOfScreen = true,
                            completion = completion)
                    }
                    // Nothing to draw while players are being matched, so completion runs straight
                    // away.
                    CGameSubstatus.matchingPlayers -> {
                        executeIfPossible(completion = completion)
                    }
                    CGameSubstatus.assigningDealer -> {
                        movePackCardsToDealerLocation(
                            game = ingame,
                            completion = completion)
                    }
                    CGameSubstatus.shufflingCards -> {
                        shufflePackCards(
                            game = ingame,
                            completion = completion)
                    }
                    CGameSubstatus.creatingSmallStocks -> {
                        createSmallStocksIfNecessary(
                            game = ingame,
                            completion = completion)
                    }
                    CGameSubstatus.distributingCards -> {
                        distributePackCards(
                            game = ingame,
                            completion = completion)
                    }
                    CGameSubstatus.creatingEventualDiscardPile -> {
                        positionEventualDiscardPile(
                            game = ingame,
                            completion = completion)
                    }
                    CGameSubstatus.creatingStock -> {
                        positionPackAsStock(
                            game = ingame,
                            completion = completion)
                    }
                    // When another player's last move asks to focus on a meld, the table is
                    // scrolled instead of the cards being redrawn.
                    CGameSubstatus.playerTurnInProgress -> {
                        if (ingame.lastOtherPlayerExecutedMoveType == CPlayerMoveType.focusScrollViewOnMeld) {
                            focusOnMeld(
                                game = ingame,
                                meldWithCardUID = ingame.focusOnMeldContainingCardUID,
                                meldAtIndex = ingame.focusScrollViewOnMeld_meldAtIndex,
                                completion = completion)
                        } else {
                            renderAllCards(
                                game = ingame,
                                completion = completion)
                        }
                    }
                    // After a match is scored, cards are redrawn when restoring, after the view
                    // was destroyed, on devices that do not own the current online player, or on
                    // the first pass into this substatus. Repeated notifications on the owning
                    // device only continue.
                    CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart -> {
                        if (ingame.infos.destroyViewCalledOnAndroidDevice) {
                            renderAllCards(
                                game = ingame,
                                completion = completion)
                        } else if (ingame.infos.isRestoring) {
                            renderAllCards(
                                game = ingame,
                                completion = completion)
                        } else if (ingame.infos.mode == CGameMode.online &&
                            !ingame.isOnlineCurrentPlayerOwnedByThisDevice) {
                            renderAllCards(
                                game = ingame,
                                completion = completion)
                        } else if (ingame.infos.previousSubstatus != ingame.infos.substatus) {
                            renderAllCards(
                                game = ingame,
                                completion = completion)
                        } else {
                            executeIfPossible(
                                completion = completion)
                        }
                    }
                    // Rebuilding the pack from the discard pile reuses the stock rebuild, which
                    // may shuffle first depending on the settings.
                    CGameSubstatus.rebuildingDeckFromDiscardPile -> {
                        rebuildPackFromDiscardPile(
                            game = ingame,
                            completion = completion)
                    } else -> {

                    }
                }
            }

            // Same rule for a completed game: redraw on non-owning online devices or when the
            // status has just changed, otherwise only continue.
            CGameStatus.completed -> {

                if (ingame.infos.mode == CGameMode.online &&
                    !ingame.isOnlineCurrentPlayerOwnedByThisDevice) {

                    renderAllCards(game = ingame, completion = completion)

                } else if (ingame.infos.previousStatus != ingame.infos.status) {

                    renderAllCards(game = ingame, completion = completion)

                } else {

                    executeIfPossible(completion = completion)
                }
            }

            else -> {

            }
        }
    }

    /**
     * Puts every card view into the container the model assigns it to, then positions the views.
     * Normally this animates at the move execution speed and finishes through
     * renderAllCardsCompletion. After the Android view was destroyed, or with hyperfast debug
     * animations, it renders instantly and calls completion synchronously. Layer order is adjusted
     * first, so moving cards pass above or below the right layers.
     */
    private fun renderAllCards(game: CGame, completion: (CGame) -> Unit) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
         }

        adjustViewsDepthDuringAllCardsRendering()

        if (!game.infos.destroyViewCalledOnAndroidDevice &&
            !ModConstants.debugHyperfastAnimations) {

            // Views are reparented before fullRendering so the animators start from each view's
            // final superview. moveCardViewToSuperview converts coordinates, so nothing visibly
            // jumps.
            moveAllCardViewsToCorrectSuperView(game = game)

            val moveRenderingExecutionSpeed = moveRenderingExecutionSpeed(game = game)

            this.fullRendering(
                ingame = game,
                optimizedRendering = true,
                animationSpeed = moveRenderingExecutionSpeed,
                completion = renderAllCardsCompletion(
                    moveRenderingExecutionSpeed = moveRenderingExecutionSpeed,
                    renderer = this,
                    completion = completion
                ))

        } else {

            moveAllCardViewsToCorrectSuperView(game = game)

            // A speed of 0.0 means no shared animator set is created. fullRenderingNoOp is passed
            // because completion is called below, after the layer order is restored.
            fullRendering(
                ingame = game,
                optimizedRendering = true,
                animationSpeed = 0.0,
                completion = fullRenderingNoOp
            )

            restoreViewsDepthAfterAllCardsRendering()

            executeIfPossible(completion = completion)
        }
    }

    /**
     * Places one meld card with its centre at center; the left and top edges come from subtracting
     * half the given width and height. The rotation follows meldCardViewRotation, and the
     * moveCardViews defaults give a 0.3 s animated move with no completion.
     */
    fun renderMeldCard(meld: CMeld, card: CCard, center: PointF, width: Float, height: Float) {

        val rotation = meldCardViewRotation(meld = meld, card = card)

        moveCardViews(
            cards = listOf(card),
            toSuperview = this.binding.meldsView,
            leftXs = listOf(center.x - width / 2.0F),
            topYs = listOf(center.y - height / 2.0F),
            rotations = listOf(rotation)
        )
    }

    /**
     * Pause in milliseconds before the next move: 300 after hand-rearranging, sorting or
     * discard-pile open/close moves, 300 while a human seated south is the current player, and 700
     * otherwise.
     */
    fun delayBeforeExecutingNextMove(): Long {

        val move = GameManager.lastExecutedMoveType

        if (move != null) {
            if (move == CPlayerMoveType.moveCardInHand ||
                move == CPlayerMoveType.moveCardInRemotePlayerHand ||
                move == CPlayerMoveType.sortSouthHandByColor ||
                move == CPlayerMoveType.sortSouthHandByValue ||
                move == CPlayerMoveType.toggleDiscardPileIsOpened ||
                move == CPlayerMoveType.openDiscardPileIfClosed ||
                move == CPlayerMoveType.closeDiscardPileIfOpened) {

                return 300
            }
        }

        val currentPlayer = GameManager.eventualGame?.eventualCurrentPlayer

        if (currentPlayer != null) {
            if (currentPlayer.gameTableLocation == CPlayerGameTablePosition.south &&
                currentPlayer.isHuman) {

                return 300
            }
        }

        return 700
    }

    /**
     * Length in seconds of a full rendering animation. Debug slow flags give 2.0. The same light
     * moves as in delayBeforeExecutingNextMove, and turns of a human on this device, give 0.3.
     * Other moves follow the speed setting, from 1.0 for veryslow down to 0.3 for fast.
     */
    fun moveRenderingExecutionSpeed(game: CGame): Double {

        if (ModConstants.debugHyperSlowMovesExecution ||
            ModConstants.debugHyperslowAnimations) {
            return 2.0
        }

        val move = GameManager.lastExecutedMoveType
        if (move != null) {
            if (move == CPlayerMoveType.moveCardInHand ||
                move == CPlayerMoveType.moveCardInRemotePlayerHand ||
                move == CPlayerMoveType.sortSouthHandByColor ||
                move == CPlayerMoveType.sortSouthHandByValue ||
                move == CPlayerMoveType.toggleDiscardPileIsOpened ||
                move == CPlayerMoveType.openDiscardPileIfClosed ||
                move == CPlayerMoveType.closeDiscardPileIfOpened) {

                return 0.3
            }
        }

        if (game.eventualCurrentPlayer?.isHumanPlayerOnThisDevice == true) {
            return 0.3
        }

        return when (MovesExecutionSpeed.valueOf(value = Settings.movesExecutionSpeed)) {
            MovesExecutionSpeed.veryslow -> 1.0
            MovesExecutionSpeed.slow -> 0.7
            MovesExecutionSpeed.normal -> 0.45
            MovesExecutionSpeed.fast -> 0.3
            else -> 0.0
        }
    }

    /**
     * Renders the containers chosen by areasToBeRenderedDependingOnLastPlayerMove. With a positive
     * speed, a new AnimatorSet, whose duration is the speed in milliseconds (0.45 becomes 450),
     * collects every move the container renderers queue. It is started once, and the final
     * operations run from its end listener. With speed 0 the moves start on their own and the
     * final operations run at once. Null or outdated games return before anything is drawn.
     */
    fun fullRendering(
        ingame: CGame?,
        optimizedRendering: Boolean = true,
        animationSpeed: Double = 0.0,
        completion: (CGame) -> Unit = fullRenderingNoOp) {

        this.turnOffAllAnimationsWhileRestoringIsInProgress = ingame?.infos?.isRestoring == true || ingame?.infos?.destroyViewCalledOnAndroidDevice == true

        // The set is created before the container loop so that moveCardViews, called from the
        // renderers below, finds it and merges into it.
        if (animationSpeed > 0.0) {
            this.fullRenderingInProgressWithAnimationSpeedAnimatorSet = AnimatorSet()
            this.fullRenderingInProgressWithAnimationSpeedAnimatorSet!!.duration = (animationSpeed * 1000.0).toLong()
        }

        val ingame = ingame ?: return

        if (forceExitGameIsNotAvailableAnymore(game = ingame)) {
            return
        }

        // A non-optimized request turns off partial rendering for this pass, so every container is
        // returned; fullRenderingFinalOperations turns it back on.
        if (!optimizedRendering) {
            turnOffRenderingOptimizations()
        }

        for (container in areasToBeRenderedDependingOnLastPlayerMove(game = ingame)) {

            when (container) {
                CCardContainerType.pack -> {

                    renderPackAsStock(game = ingame)

                }
                CCardContainerType.meld -> {
                    renderMelds(game = ingame)

                }
                CCardContainerType.southPlayerHand -> {
                    renderSouthPlayerHand(game = ingame)

                }
                CCardContainerType.otherPlayerHand -> {
                    renderOtherPlayersHands(game = ingame)

                }
                CCardContainerType.smallStock -> {
                    renderSmallStocks(game = ingame)

                }
                CCardContainerType.discardPile -> {
                    renderEventualDiscardPile(game = ingame)

                } else -> { }
            }
        }

        // Local copy of the field. moveCardViews replaces the field with a new merged set on each
        // call, so the latest set, which holds every queued move, is the one to start.
        val fullRenderingInProgressWithAnimationSpeedAnimatorSet =
            this.fullRenderingInProgressWithAnimationSpeedAnimatorSet
        if (fullRenderingInProgressWithAnimationSpeedAnimatorSet != null) {

            fullRenderingInProgressWithAnimationSpeedAnimatorSet.addListener(
                object: Animator.AnimatorListener {

                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {

                        fullRenderingFinalOperations(
                            renderer = this@GameCardsRenderer,
                            optimizedRendering = optimizedRendering,
                            completion = completion
                        )

                        // Already cleared at start, so later moves start at once instead of being
                        // queued into a set that nothing will start.
                        this@GameCardsRenderer.fullRenderingInProgressWithAnimationSpeedAnimatorSet = null
                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                })

            this.fullRenderingInProgressWithAnimationSpeedAnimatorSet = null
            fullRenderingInProgressWithAnimationSpeedAnimatorSet.start()

        } else {
            fullRenderingFinalOperations(
                renderer = this,
                optimizedRendering = optimizedRendering,
                completion = completion
            )
        }
    }

    /**
     * Invalidating every view makes each CardView redraw, which is how border changes for status
     * and ownership appear. Positions are not touched.
     */
    private fun updateCardViewsBordersDependingOnTheirStatusAndOwnership() {

        cardViews.forEach {

            val view = it.value
            view.invalidate()
        }
    }

    /**
     * Gate for all completions: calls completion with GameManager.game only while a game exists,
     * so work queued for a game that has ended is dropped.
     */
    internal fun executeIfPossible(completion: (CGame) -> Unit) {

        if (GameManager.eventualGame != null) {
            completion(GameManager.game)
        }
    }

    /**
     * Tilt of a discard-pile card. Cards stay straight unless a rule allows taking more than one
     * card, the pile holds at least two cards and it is closed. Then index 0 tilts -10 and index 1
     * tilts +10 degrees; a closed 5-card pile shows its first two cards fanned and the rest
     * straight. The condition reads as (neither rule) || size <= 1 || opened.
     */
    private fun discardPileCardViewRotation(game: CGame, cardIndex: Int = 0): Float {

        if (!Settings.canTakeMoreThanOneCardFromDiscardPile &&
            !Settings.mustTakeAllCardsOrNoneFromDiscardPile ||
            game.discardPile.cards.size <= 1 ||
            game.discardPile.isOpened) {

            return 0.0F
        }

        if (cardIndex == 0) {
            return -10F
        }

        if (cardIndex == 1) {
            return 10F
        }

        return 0.0F
    }

    /**
     * Base rotation per seat: north is upside down, east and west are turned a quarter in opposite
     * directions, and south is upright.
     */
    private fun inHandCardViewRotation(location: CPlayerGameTablePosition): Float {

        return when (location) {
            CPlayerGameTablePosition.north -> 180.0F
            CPlayerGameTablePosition.east -> -90.0F
            CPlayerGameTablePosition.south -> 0.0F
            CPlayerGameTablePosition.west -> 90.0F
        }
    }

    /**
     * Adds a small random tilt. The first nextInt gives a factor of 1, 0 or -1 and the second
     * gives 1 to 10, so the offset lies in -10..10; for example, west's 90 may become 83, 90 or
     * 97.
     */
    private fun distributedCardRotation(location: CPlayerGameTablePosition): Float {

        val defaultRotation = inHandCardViewRotation(location = location)
        return defaultRotation + ((1 - Random.nextInt(from = 0, until = 3)) * (1 + Random.nextInt(
            from = 0,
            until = 10
        )))
    }

    /**
     * South-facing tilt for cards spread on screen, or straight when the setting is off.
     */
    fun disposePackCardsOnScreenRotation(): Float {

        if (Settings.cardsInitiallyShownOnScreenAreSlightlyRotated) {
            return distributedCardRotation(location = CPlayerGameTablePosition.south)
         }

        return 0.0F
    }

    /**
     * Meld card tilt. In Burraco Italiano, 11 degrees goes to the last two cards when
     * isBurracoPulito, to the last-but-one when isBurracoSemiPulito, and to the last card when
     * isBurracoSporco; every other card is straight. In other games, a tilt is shown only if the
     * setting is on and a non-south player changed the meld in an earlier turn.
     */
    private fun meldCardViewRotation(meld: CMeld, card: CCard): Float {

        if (CurrGame.isBurracoItaliano()) {

            if (meld.isBurracoPulito) {
                val lastCard = meld.cards.last()
                val lastButOneCard = meld.cards[meld.cards.count() - 2]

                if (lastCard.UID == card.UID ||
                    lastButOneCard.UID == card.UID) {
                    return 11.0F
                }
                return 0.0F

            } else if (meld.isBurracoSemiPulito) {

                val lastButOneCard = meld.cards[meld.cards.count() - 2]

                if (lastButOneCard.UID == card.UID) {
                    return 11.0F
                }
                return 0.0F

            } else if (meld.isBurracoSporco) {

                val lastCard = meld.cards.last()

                if (lastCard.UID == card.UID) {
                    return 11.0F
                }
                return 0.0F
            }
            return 0.0F
        }

        if (!Settings.showRotateCardsOnMeldsModifiedByAdversaires) {
            return 0.0F
         }

        if (!meld.createdOrModifiedInAPreviousTurnByNonSouthPlayer) {
            return 0.0F
         }

        val view = this.cardViews[card.UID] ?: return 0.0F
        var rotation = view.rotation

        // A rotation whose size is at most that small constant, or that lies outside -10..10, is
        // replaced. Otherwise the card keeps its current tilt, so repeated renders do not
        // re-randomize it.
        if (abs(rotation) <= 1.5099579909783648E-7 ||
            rotation < -10.0F ||
            rotation > 10.0F) {

            // A factor of 1 or 0 times 1..9 gives either 0 or a positive tilt of up to 9 degrees.
            rotation = (1 - Random.nextInt(from = 0, until = 2)) * (1 + Random.nextInt(
                from = 0,
                until = 9
            )).toFloat()
        }
        return rotation
    }

    /**
     * Puts a card view into toSuperview and raises it to the top. A view with no parent is added
     * at full card size; one already there is only raised. A view in another parent is removed and
     * re-added at coordinates converted into the new parent, so it keeps its screen spot for the
     * next animation.
     */
    private fun moveCardViewToSuperview(cardView: CardView, toSuperview: ViewGroup) {

        if (cardView.parent == null) {

            toSuperview.addView(cardView, RelativeLayout.LayoutParams(CardViewMetrics.cardWidth, CardViewMetrics.cardHeight))
            cardView.bringToFront()

        } else if (cardView.parent == toSuperview) {

            cardView.bringToFront()

        } else {
            // The position must be converted while the view is still attached to its old parent.
            val position = cardView.convertedPosition(toSuperview)

            (cardView.parent as ViewManager).removeView(cardView)

            cardView.y = position.y
            cardView.x = position.x
            cardView.bringToFront()

            toSuperview.addView(cardView)
        }
    }

    private fun moveCardViewWithCardUIDToSuperview(cardUID: Byte, toSuperview: ViewGroup) {

        val cardView = this.cardViewForCardUID(cardUID)
        moveCardViewToSuperview(cardView = cardView, toSuperview = toSuperview)
    }

    /**
     * Reparents each card's view in list order, so the last card ends on top; a UID without a view
     * throws.
     */
    internal fun moveCardViewsToSuperview(cards: List<CCard>, toSuperview: ViewGroup) {

        for (card: CCard in cards) {

            val cardView = this.cardViews[card.UID]!!
            moveCardViewToSuperview(cardView = cardView, toSuperview = toSuperview)
        }
    }

    /**
     * Snaps a card view at once to a superview, position, layout size, rotation and alpha.
     * Float.MAX_VALUE means no rotation was given and becomes 0.
     */
    private fun moveCardViewWithoutAnimations(
        cardUID: Byte,
        toSuperview: ViewGroup,
        leftX: Float,
        topY: Float,
        width: Int,
        height: Int,
        rotation: Float = Float.MAX_VALUE,
        changeAlphaValueTo: Float = 1.0F) {

        val view: CardView = this.cardViews[cardUID]!!
        moveCardViewToSuperview(cardView = view, toSuperview = toSuperview)

        val _rotation = if (rotation == Float.MAX_VALUE) 0.0F else rotation

        view.x = leftX
        view.y = topY
        view.layoutParams.width = width
        view.layoutParams.height = height
        view.rotation = _rotation
        view.alpha = changeAlphaValueTo
    }

    /**
     * Reparents the view, then returns animators that run from its current x, y, scale, rotation
     * and alpha to the targets; scale always goes back to 1. The layout size is set directly, not
     * animated. A flip animator is added when the view returns one.
     */
    private fun moveCardViewObjectAnimators(
        cardUID: Byte,
        toSuperview: ViewGroup,
        leftX: Float,
        topY: Float,
        width: Int,
        height: Int,
        rotation: Float = Float.MAX_VALUE,
        changeAlphaValueTo: Float = 1.0F): List<Animator> {

        val view: CardView = this.cardViews[cardUID]!!
        moveCardViewToSuperview(cardView = view, toSuperview = toSuperview)

        val _rotation = if (rotation == Float.MAX_VALUE) 0.0F else rotation

        val animations = mutableListOf<Animator>()

        animations.add(element = ObjectAnimator.ofFloat(view, "x", view.x, leftX))
        animations.add(element = ObjectAnimator.ofFloat(view, "y", view.y, topY))
        animations.add(element = ObjectAnimator.ofFloat(view, "scaleX", view.scaleX, 1.0F))
        animations.add(element = ObjectAnimator.ofFloat(view, "scaleY", view.scaleY, 1.0F))

        (view.layoutParams as RelativeLayout.LayoutParams).width = width
        (view.layoutParams as RelativeLayout.LayoutParams).height = height

        animations.add(element = ObjectAnimator.ofFloat(view, "rotation", view.rotation, _rotation))
        animations.add(element = ObjectAnimator.ofFloat(view, "alpha", view.alpha, changeAlphaValueTo))

        val turnCardIfNecessaryAnimator = view.turnCardIfNecessaryAnimator()
        turnCardIfNecessaryAnimator?.let {  animations.add(element = it) }

        return animations
    }

    /**
     * If reversed is true, last card passed in cards, will be the first card to be animated.
     */
    private fun moveCardViews(
        cards: List<CCard>,
        toSuperview: ViewGroup,
        leftXs: List<Float>,
        topYs: List<Float>,
        rotations: List<Float>,
        changeAlphaValueTo: Float = 1.0F,
        animate: Boolean = true,
        duration: Double = 0.3,
        executeBeforeAnimation: () -> Unit = moveCardViewsNoOp,
        completion: ((CGame) -> Unit)? = null,
        animateSequentiallyElseTogether: Boolean = false,
        reversed: Boolean = false) {

        // One size for every card, taken from the destination superview.
        val size = cardSize(superView = toSuperview)
        // Snapshot of the cards, so later changes to the model's list do not affect the lists
        // walked here or in the start listener.
        val cardsCopy: List<CCard> = cards.toList()

        val orderedCards = if (reversed) cardsCopy.asReversed() else cardsCopy
        val orderedLeftXs = if (reversed) leftXs.asReversed() else leftXs
        val orderedTopYs = if (reversed) topYs.asReversed() else topYs
        val orderedRotations = if (reversed) rotations.asReversed() else rotations

        // Instant path: while restoring, with animation off, or with a zero duration, views are
        // raised and snapped in list order and completion runs synchronously.
        // executeBeforeAnimation is not called on this path.
        if (turnOffAllAnimationsWhileRestoringIsInProgress || !animate || duration <= 0.0) {

            for (card: CCard in cardsCopy) {
                this.cardViews[card.UID]!!.bringToFront()
            }

            for (indexedCard: IndexedValue<CCard> in cardsCopy.withIndex()) {

                moveCardViewWithoutAnimations(
                    cardUID = indexedCard.value.UID,
                    toSuperview = toSuperview,
                    leftX = leftXs[indexedCard.index],
                    topY = topYs[indexedCard.index],
                    width = size.width,
                    height = size.height,
                    rotation = rotations[indexedCard.index],
                    changeAlphaValueTo = changeAlphaValueTo)
            }
            completion?.let {
                executeIfPossible(completion =  it)
            }

        } else {
            // Declared var because sequential mode wraps it in a new outer set for each card.
            var animatorSet = AnimatorSet()

            if (animateSequentiallyElseTogether) {

                // Each card gets an equal share of the duration; for example, 8.0 s over 40 cards
                // gives 200 ms per card.
                val singleDuration = (duration / orderedCards.size * 1000.0).toLong()

                for (indexedCard: IndexedValue<CCard> in orderedCards.withIndex()) {
                    val cardAnimatorSet = AnimatorSet()
                    // In sequential mode, each card is raised and the pre-animation hook, such as
                    // a slide sound, runs as that card starts.
                    cardAnimatorSet.addListener(object: Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            this@GameCardsRenderer.cardViewForCardUID(
                                cardUID = indexedCard.value.UID
                            ).bringToFront()
                            executeBeforeAnimation()
                        }
                        override fun onAnimationEnd(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationCancel(animation: Animator) {}
                    })
                    cardAnimatorSet.duration = singleDuration

                    cardAnimatorSet.playTogether(
                        this.moveCardViewObjectAnimators(
                            cardUID = indexedCard.value.UID,
                            toSuperview = toSuperview,
                            leftX = orderedLeftXs[indexedCard.index],
                            topY = orderedTopYs[indexedCard.index],
                            width = size.width,
                            height = size.height,
                            rotation = orderedRotations[indexedCard.index],
                            changeAlphaValueTo = changeAlphaValueTo))

                    // Chaining: the first card plays alone, and each later card's set plays after
                    // the whole set built so far, nested in a new outer set. With three cards this
                    // gives ((c1 then c2) then c3).
                    if (animatorSet.childAnimations.size == 0) {
                        animatorSet.play(cardAnimatorSet)
                    } else {
                        val chainedAnimatorSet = AnimatorSet()
                        chainedAnimatorSet.play(cardAnimatorSet).after(animatorSet)
                        animatorSet = chainedAnimatorSet
                    }
                }

            } else {

                val animations = mutableListOf<Animator>()

                for (indexedCard: IndexedValue<CCard> in orderedCards.withIndex()) {

                    val cardAnimations = moveCardViewObjectAnimators(
                        cardUID = indexedCard.value.UID,
                        toSuperview = toSuperview,
                        leftX = orderedLeftXs[indexedCard.index],
                        topY = orderedTopYs[indexedCard.index],
                        width = size.width,
                        height = size.height,
                        rotation = orderedRotations[indexedCard.index],
                        changeAlphaValueTo = changeAlphaValueTo)

                    animations.addAll(elements = cardAnimations)
                }

                animatorSet.playTogether(animations)

                animatorSet.addListener(moveCardViewsOnStart(
                    cards = cardsCopy,
                    executeBeforeAnimation = executeBeforeAnimation,
                    renderer = this
                ))

                // All-at-once mode: every card shares one duration given in seconds, so 0.3
                // becomes 300 ms.
                animatorSet.duration = (1000 * duration).toLong()
            }

            animatorSet.addListener(
                moveCardViewsOnEnd(
                    completion = completion,
                    renderer = this
                ))

            // During an animated fullRendering the move is not started here. The field is replaced
            // by a new set, with the shared set's duration copied, that plays the previous shared
            // set and this one together; fullRendering starts it later.
            if (fullRenderingInProgressWithAnimationSpeedAnimatorSet != null) {

                val fullRenderingAnimatorSet = fullRenderingInProgressWithAnimationSpeedAnimatorSet!!
                this.fullRenderingInProgressWithAnimationSpeedAnimatorSet = AnimatorSet()
                this.fullRenderingInProgressWithAnimationSpeedAnimatorSet!!.duration = fullRenderingAnimatorSet.duration
                this.fullRenderingInProgressWithAnimationSpeedAnimatorSet!!.playTogether(
                    fullRenderingAnimatorSet,
                    animatorSet
                )
            } else {
                animatorSet.start()
            }
        }
    }

    /**
     * True when partial rendering applies and the card's container is not one the last move
     * affects, so moveCardViewToCorrectSuperView leaves the view where it is.
     */
    private fun skipCardRenderingIfLastPlayerMoveOfCurrentPlayerAndDoesntAffectThisCard(
        game: CGame,
        containerType: CCardContainerType): Boolean {

        if (!applyRenderingOptimizations(ingame = game)) {
            return false
        }

        if (GameManager.lastExecutedMoveType == null) {
            return false
        }

        return !areasToBeRenderedDependingOnLastPlayerMove(game = game).contains(element = containerType)
    }

    /**
     * Reparents one card view into the superview that matches its model container. The skip check
     * and the hand-move shortcut run first.
     */
    private fun moveCardViewToCorrectSuperView(game: CGame, cardUID: Byte) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        val containerType = game.cardContainedIn(cardUID)

        if (skipCardRenderingIfLastPlayerMoveOfCurrentPlayerAndDoesntAffectThisCard(
            game = game,
            containerType = containerType)) {

            return
        }

        if (optimizedMoveCardViewToCorrectSuperViewExecuted(
            cardUID = cardUID, containerType = containerType)) {

            return
        }

        // Each model container maps to one superview; notfound gives null, and the view then stays
        // where it is.
        val superView: ViewGroup? = when (containerType) {

            CCardContainerType.pack -> {
                this.binding.stock
            }
            CCardContainerType.meld -> {
                this.binding.meldsView
            }
            CCardContainerType.southPlayerHand -> {
                this.binding.southPlayerHandView
            }
            CCardContainerType.otherPlayerHand -> {
                this.binding.opponentsHandsView
            }
            CCardContainerType.smallStock -> {
                this.binding.smallStocksView
            }
            CCardContainerType.discardPile -> {
                this.binding.discardPile
            }
            CCardContainerType.notfound -> {
                null
            }
        }

        if (superView != null) {
            moveCardViewWithCardUIDToSuperview(
                cardUID = cardUID,
                toSuperview = superView)
        }
    }

    private fun moveAllCardViewsToCorrectSuperView(game: CGame) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        // Every known view is visited, including cards whose containers the optimization checks
        // then skip.
        for (uid in this.cardViews.keys) {

            moveCardViewToCorrectSuperView(
                game = game,
                cardUID = uid)
        }
    }

    /**
     * Shortcut after moveCardInHand: only south-hand cards are reparented, and every other card is
     * reported as handled, so none of them changes superview.
     */
    private fun optimizedMoveCardViewToCorrectSuperViewExecuted(cardUID: Byte, containerType: CCardContainerType):
        Boolean {

        if (GameManager.lastExecutedMoveType == CPlayerMoveType.moveCardInHand) {

            if (containerType == CCardContainerType.southPlayerHand) {
                moveCardViewWithCardUIDToSuperview(cardUID = cardUID, toSuperview = this.binding.southPlayerHandView)
            }

            return true
        }

        return false
    }

    /**
     * Nullable lookup; use cardViewForCardUID when the view must exist.
     */
    fun cardView(card: CCard) : CardView? {

        return this.cardViews[card.UID]
    }

    fun cardsViewsForCards(cards: List<CCard>): List<CardView> {

        val array = mutableListOf<CardView>()

        for (card in cards) {

            cardView(card)?.let {
                array.add(it)
            }
        }

        return array
    }

    /**
     * Throws when the UID has no view.
     */
    fun cardViewForCardUID(cardUID: Byte): CardView {

        return this.cardViews[cardUID]!!
    }

    fun cardsViewsForCardsUIDS(cardUIDS: List<Byte>): List<CardView> {

        val array = mutableListOf<CardView>()

        for (cardUID in cardUIDS) {

            val cardView = this.cardViews[cardUID]

            cardView?.let {
                array.add(element = it)
            }
        }

        return array
    }

    fun cardViewsForMeld(meld: CMeld): List<CardView> {

        val array = mutableListOf<CardView>()

        for (card in meld.cards) {

            val cardView = cardView(card)

            cardView?.let {
                array.add(it)
            }
        }

        return array
    }

    /**
     * Views of every card except the given ones and, when requested, the cards in the game's
     * non-destination containers. UIDs that have no view simply match nothing in the key set.
     */
    fun cardsViewsExceptForCards(
        cards: List<CCard>,
        excludeAlsoCardsContainedInNonDestinationContainers: Boolean): List<CardView> {

        val except = cards.map { it.UID }.toMutableList()

        if (excludeAlsoCardsContainedInNonDestinationContainers) {
            except.addAll(
                elements = GameManager.game.cardsInNonDestinationContainers().map { it.UID })
        }

        return this.cardsViewsForCardsUIDS(cardUIDS = this.cardViews.keys.minus(except).toList())
    }

    /**
     * Plays the flip sound unless the game is completed or waiting after a scored match.
     */
    private fun playFlipCardSoundIfGameIsInProgress() {

        if (GameManager.eventualGame == null) {
            return
        }

        val game = GameManager.game

        if (game.infos.status != CGameStatus.completed &&
            (game.infos.status != CGameStatus.playing ||
                    game.infos.substatus != CGameSubstatus.scoreMatchCompletedWaitingNextMatchStart)) {

            ModSoundManager.playRotatingCard()
         }
    }

    private fun areThereCardsNeedingToBeTurned(): Boolean {

        if (GameManager.eventualGame == null) {
            return false
        }
        return areThereCardsNeedingToBeTurned(cards = GameManager.game.allCards)
    }

    /**
     * True when at least one of the given cards has a view whose needsToBeTurned is true; false
     * when there is no game.
     */
    private fun areThereCardsNeedingToBeTurned(cards: List<CCard>): Boolean {

        if (GameManager.eventualGame == null) {
            return false
        }

        val allCardViews = this.cardsViewsForCards(cards)
        val cardsViewsNeedingToBeTurned = allCardViews.filter { it.needsToBeTurned() }

        return cardsViewsNeedingToBeTurned.isNotEmpty()
    }

    /**
     * Uses the given game or falls back to the current one, returns if it is outdated, then lets
     * CardView flip, with animation, every card view that needs it.
     */
    private fun updateCoveredUncoveredIfNecessary(ingame: CGame? = null) {

        val ingame = ingame ?: GameManager.eventualGame

        if (forceExitGameIsNotAvailableAnymore(game = ingame)) {
            return
        }

        CardView.turnCardsIfNecessaryAnimated(this.cardsViewsForCards(cards = ingame!!.allCards))
    }

    /**
     * Forces the views of all jokers and pinellas to redraw if uncovered, so the colors assigned
     * in the model are shown.
     */
    private fun updateJokersAssignedColors() {

        if (GameManager.eventualGame == null) {
            return
        }

        val jokersCardViews = cardsViewsForCards(cards = GameManager.game.allJokersAndPinellas)

        for (view: CardView in jokersCardViews) {
            view.forceRedrawIfUncovered()
        }
    }

    /**
     * Spreads the pack on screen. When destroying, interrupting or starting the next match,
     * covered state is updated first, so turned cards show their new face while they slide.
     */
    private fun disposePackCardsOnScreen(game: CGame, fromOutsideOfScreen: Boolean = false, completion: (CGame) -> Unit) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        if (game.infos.status == CGameStatus.destroying ||
            game.infos.status == CGameStatus.interrupting ||
            game.infos.substatus == CGameSubstatus.scoreGameStartingNextMatch) {

            updateCoveredUncoveredIfNecessary(ingame = game)
            disposePackCardsOnScreenInternal(
                renderer = this,
                game = game,
                fromOutsideOfScreen = fromOutsideOfScreen,
                completion = completion
            )
        } else {

            disposePackCardsOnScreenInternal(
                renderer = this,
                game = game,
                fromOutsideOfScreen = fromOutsideOfScreen,
                completion = completion
            )
        }
    }

    /**
     * Moves the whole pack to one point by the dealer's seat, each card tilted around that seat's
     * rotation. Example on 1080x1920 with no banner: the base y is 1280; north gives (360, 100),
     * east (980, 1280), south (720, 1920 minus a south-hand card height) and west (100, 1280).
     * Integer arithmetic truncates the divisions.
     */
    private fun movePackCardsToDealerLocation(game: CGame, completion: (CGame) -> Unit) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        val screenSize = screenSizeInPixels()
        val centerMargin = 100
        var centerX = screenSize.width

        val centerYMeldsViewHeight = screenSize.height -
                ModAdvertisements.bannerAdHeightIfPresent

        // Example: 1920 / 1.5 = 1280, truncated to Int.
        var centerY = (centerYMeldsViewHeight / 1.5).toInt()

        val dealer = game.dealer

        when (dealer.gameTableLocation) {
            CPlayerGameTablePosition.north -> {
                centerX /= 3
                centerY = centerMargin
            }
            CPlayerGameTablePosition.east -> {
                centerX -= centerMargin
            }
            CPlayerGameTablePosition.south -> {
                centerX = (centerX * 2) / 3
                centerY = centerYMeldsViewHeight - CardViewMetrics.cardHeightInSouthHand
            }
            CPlayerGameTablePosition.west -> {
                centerX = centerMargin
            }
        }

        val leftXs = mutableListOf<Float>()
        val topYs = mutableListOf<Float>()
        val rotations = mutableListOf<Float>()

        for (card: CCard in game.pack.cards) {

            leftXs.add(centerX.toFloat())
            topYs.add(centerY.toFloat())
            rotations.add(distributedCardRotation(location = dealer.gameTableLocation))
        }

        moveCardViews(
            cards = game.pack.cards,
            toSuperview = this.binding.meldsView,
            leftXs = leftXs,
            topYs = topYs,
            rotations = rotations,
            changeAlphaValueTo = 1.0F,
            duration = 0.3,
            executeBeforeAnimation = moveCardViewsNoOp,
            completion = completion,
            animateSequentiallyElseTogether = false,
            reversed = false
        )
    }

    /**
     * Rebuilds the stock on screen. With discardPileIsShuffledWhenRebuildingStock, the cards are
     * shuffled from south at the discard pile's spot, converted into melds-view coordinates, with
     * fast distribution forced off and the discard pile hidden, and then stacked as the stock.
     * Both settings are put back in the final completion. Otherwise the cards are only stacked.
     */
    private fun rebuildPackFromStock(game: CGame, completion: (CGame) -> Unit) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        if (Settings.discardPileIsShuffledWhenRebuildingStock) {

            val centerFinalLocation = singleCardLocationInDiscardPile()
            val centerFinalLocationInDrawingView = convertPoint(
                centerFinalLocation,
                binding.discardPile,
                binding.meldsView
            )

            val originalFastCardDistributionValue = Settings.fastCardDistribution

            Settings.fastCardDistribution = false

            binding.discardPile.alpha = 0.0F

            shufflePackCards(
                game = game,
                shufflingPlayerPosition = CPlayerGameTablePosition.south,
                finalCardCenter = centerFinalLocationInDrawingView,
                completion = fun(game: CGame) {
                    renderPackAsStock(game = game,
                        completion = { _ ->
                            Settings.fastCardDistribution = originalFastCardDistributionValue
                            binding.discardPile.alpha = 1.0F
                            executeIfPossible(completion = completion)
                        })
                })


        } else {

            renderPackAsStock(game = game, completion = completion)
        }
    }

    /**
     * Shuffles at the dealer's seat, using the current x and y of the first view created in init
     * as the final point.
     */
    private fun shufflePackCards(game: CGame, completion: (CGame) -> Unit) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        val location = game.dealer.gameTableLocation
        val centerX = this.cardViews.values.first().x
        val centerY = this.cardViews.values.first().y

        shufflePackCards(
            game = game,
            shufflingPlayerPosition = location,
            finalCardCenter = PointF(centerX, centerY),
            completion = completion)
    }

    /**
     * Builds three shuffled copies from the pack's cards and animates them, then the real pack,
     * through shufflePackCardsTillLastPack. The two side centres sit a sixth of a card width on
     * either side of the final centre: horizontally for north and south, vertically for east and
     * west. With 120-wide cards that is ±20 px.
     */
    private fun shufflePackCards(game: CGame,
                                 shufflingPlayerPosition: CPlayerGameTablePosition,
                                 finalCardCenter: PointF,
                                 completion: (CGame) -> Unit) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        // One base tilt is shared by every step, and each card adds its own random offset to it.
        val rotation = distributedCardRotation(location = shufflingPlayerPosition)

        val pack = game.pack
        val packCopy1 = CPack.buildPack()
        packCopy1.reduceTo(pack.cards)
        packCopy1.shuffle()
        val packCopy2 = CPack.buildPack()
        packCopy2.reduceTo(pack.cards)
        packCopy2.shuffle()
        val packCopy3 = CPack.buildPack()
        packCopy3.reduceTo(pack.cards)
        packCopy3.shuffle()

        val leftCenter = PointF(finalCardCenter.x, finalCardCenter.y)
        val rightCenter = PointF(finalCardCenter.x, finalCardCenter.y)

        when (shufflingPlayerPosition) {
            CPlayerGameTablePosition.north, CPlayerGameTablePosition.south -> {

                leftCenter.x -= (CardViewMetrics.cardWidth / 6.0).toFloat()
                rightCenter.x += (CardViewMetrics.cardWidth / 6.0).toFloat()
            }
            CPlayerGameTablePosition.east, CPlayerGameTablePosition.west -> {
                leftCenter.y -= (CardViewMetrics.cardWidth / 6.0).toFloat()
                rightCenter.y += (CardViewMetrics.cardWidth / 6.0).toFloat()
            }
        }

        shufflePackCardsTillLastPack(
            defaultRotation = rotation,
            renderer = this,
            leftCenter = leftCenter,
            rightCenter = rightCenter,
            packs = listOf(packCopy1, packCopy2, packCopy3, pack),
            shuffleLeftOrRightSide = true,
            centerCenter = finalCardCenter,
            game = game,
            completion = completion
        )
    }

    /**
     * 0.3 s per small stock, or instant with fast distribution or hyperfast debug animations.
     */
    private fun smallStockPlacementSpeed(): Double {

        if (ModConstants.debugHyperfastAnimations) {
            return 0.0
        }

        if (Settings.fastCardDistribution) {
            return 0.0
        }

        return 0.3
    }

    /**
     * Alternating ±16 degrees so stacked small stocks fan out: even indexes get +16 and odd ones
     * -16.
     */
    private fun smallStockRotation(smallStockIndex: Int): Float {

        if (ModConstants.debugTurnOffAllCardsRotations) {
            return 0.0F
        }

        return when ((smallStockIndex % 2) == 0) {
            true -> 16.0F
            false -> -16.0F
        }
    }

    /**
     * Where small stocks go. If the current player can take one, they sit near the bottom of the
     * small stocks view, right-aligned to the stock area. Otherwise they are right-aligned using
     * the smaller card width, moved 100 px left when an east hand shows at the end, and start at y
     * 50, rising 10 px at a time until clear of the stock. Example: stock y 200, card height 160
     * gives 50, 40, then 30, because 190 > 190 fails.
     */
    private fun smallStockPosition(
        smallStockCanBeTakenFromSouthPlayer: Boolean): PointF {

        val margin = 50.0F

        if (smallStockCanBeTakenFromSouthPlayer) {
            val centerX = (binding.stockAndDiscardPileView.x +
                binding.stockAndDiscardPileView.width).toFloat() -
                CardViewMetrics.cardWidth.toFloat()

            val centerY = binding.smallStocksView.height.toFloat() -
                CardViewMetrics.cardHeight.toFloat() - margin
            return PointF(centerX, centerY)
        }

        val xShift = 100.0F
        val yStep = 10.0F

        var centerX = (binding.stockAndDiscardPileView.x +
            binding.stockAndDiscardPileView.width).toFloat() -
            CardViewMetrics.smallStockAndStockAndDiscardPiledCardWidth.toFloat()

        if (eventualCurrentGameIsGameCompletedOrTurnCompletedAndThereIsAnEastPlayerWithCardsInHand()) {
            centerX -= xShift
        }

        val y = binding.stock.convertedPosition(binding.gameLayout).y

        var centerY = margin
        while ((centerY +
                CardViewMetrics.smallStockAndStockAndDiscardPiledCardHeight.toFloat()) >
                (y.toFloat() - yStep)) {

            centerY -= yStep
        }

        return PointF(centerX, centerY)
    }

    /**
     * Places the small stock at smallStockIndex, with all its cards on one point and at one
     * rotation, in the small stocks view, then chains to the next lower index.
     */
    internal fun recursivePlaceSmallStock(
        game: CGame,
        smallStockCanBeTakenFromSouthPlayer: Boolean,
        smallStockIndex: Int,
        silent: Boolean = true,
        completion: (CGame) -> Unit) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        val animationSpeed = smallStockPlacementSpeed()
        // The index must be valid; createSmallStocksIfNecessary starts at size - 1 and counts
        // down.
        val stock = game.smallStocks[smallStockIndex]

        val center = smallStockPosition(
            smallStockCanBeTakenFromSouthPlayer = smallStockCanBeTakenFromSouthPlayer)
        val rotation = smallStockRotation(smallStockIndex = smallStockIndex)

        moveCardViews(
            cards = stock.cards,
            toSuperview = binding.smallStocksView,
            leftXs = List(stock.cards.size) { center.x },
            topYs = List(stock.cards.size) { center.y },
            rotations = List(stock.cards.size) { rotation },
            changeAlphaValueTo = 1.0F,
            duration = animationSpeed,
            executeBeforeAnimation = recursivePlaceSmallStockSilent(silent = silent),
            completion = recursivePlaceSmallStockDone(
                smallStockIndex = smallStockIndex,
                completion = completion,
                game = game,
                renderer = this,
                smallStockCanBeTakenFromSouthPlayer = smallStockCanBeTakenFromSouthPlayer
            ),
            animateSequentiallyElseTogether = false,
            reversed = false
        )
    }

    /**
     * Places all small stocks from the last index down to 0, then completes; with no small stocks
     * it completes at once. The default silent = false plays a sound for each stock.
     */
    private fun createSmallStocksIfNecessary(game: CGame, completion: (CGame) -> Unit,
                                             silent: Boolean = false) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        val firstSmallStockIndex = game.smallStocks.size - 1

        if (firstSmallStockIndex < 0) {
            executeIfPossible(completion = completion)
            return
        }

        // Null is treated as false, so the stocks go to the upper position.
        val currentSmallStockCanBeTaken = game.smallStockCanBeTakenInHandByCurrentPlayer ?: false

        recursivePlaceSmallStock(
            game = game,
            smallStockCanBeTakenFromSouthPlayer = currentSmallStockCanBeTaken,
            smallStockIndex = firstSmallStockIndex,
            silent = silent,
            completion = createSmallStocksIfNecessaryDone(
                currentSmallStockCanBeTaken = currentSmallStockCanBeTaken,
                game = game,
                renderer = this,
                completion = completion)
        )
    }

    object renderSmallStocksNoOp: (CGame) -> Unit {
        override fun invoke(game: CGame) {}
    }

    /**
     * Silent re-layout used by fullRendering. No completion is needed, because fullRendering
     * finishes on its own.
     */
    fun renderSmallStocks(game: CGame) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        createSmallStocksIfNecessary(
            game = game,
            completion = renderSmallStocksNoOp,
            silent = true
        )
    }

    /**
     * Wiggles the top card, the last in the list, of the first small stock. It needs a first small
     * stock that holds at least one card; otherwise first() or last() throws.
     */
    internal fun startSmallStockWiggling(game: CGame) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        val stock = game.smallStocks.first()
        val uncoveredStockCard = stock.cards.last()
        val cardView = this.cardViews[uncoveredStockCard.UID]!!

        cardView.startWiggle()
    }

    internal fun stopSmallStockWiggling(game: CGame) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        val stock = game.smallStocks.first()
        val uncoveredStockCard = stock.cards.last()
        val cardView = this.cardViews[uncoveredStockCard.UID]!!

        cardView.stopWiggle()
    }

    /**
     * Deals the cards visually. In each round i, every non-eliminated player receives the i-th
     * card of their hand, starting with the player after the dealer. The moves then play one card
     * after another; for example, 4 players and 11 cards each gives 44 moves.
     */
    private fun distributePackCards(game: CGame, completion: (CGame) -> Unit) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        var distributedCards = mutableListOf<CCard>()
        val centersX = mutableListOf<Float>()
        val centersY = mutableListOf<Float>()
        val centerRotations = mutableListOf<Float>()
        var currentPlayerId = GameManager.playerIDOfPlayerAfter(game.dealer.playerID)

        for (i in 0 until distributePackCardsCardsToBeDistributedToEachPlayer()) {

            for (j in 0 until GameManager.nonEliminatedPlayersCount()) {

                val player = game.players[game.playerIndex(currentPlayerId)]
                val card = player.hand.cards[i]
                val centerPoint = distributePackCardsDistributedCardFinalPosition(
                    position = player.gameTableLocation
                )
                val centerXPoint = centerPoint.x
                val centerYPoint = centerPoint.y
                val rotation = distributedCardRotation(location = player.gameTableLocation)

                distributedCards.add(element = card)
                centersX.add(element = centerXPoint)
                centersY.add(element = centerYPoint)
                centerRotations.add(element = rotation)

                currentPlayerId = GameManager.playerIDOfPlayerAfter(currentPlayerId)
            }
        }

        val cardDistributionSpeed = distributePackCardsSingleCardDistributionDuration()
        val duration = cardDistributionSpeed * distributedCards.size.toDouble()
        // Fast distribution gives a duration of 0, so all the cards snap into place without
        // animation.
        val animate = duration > 0.0

        moveCardViews(
            cards = distributedCards,
            toSuperview = this.binding.meldsView,
            leftXs = centersX,
            topYs = centersY,
            rotations = centerRotations,
            changeAlphaValueTo = 1.0F,
            animate = animate,
            duration = duration,
            executeBeforeAnimation = {
                ModSoundManager.playCardSliding(cardDistributionSpeed)
            },
            completion = distributePackCardsDone(
                game = game,
                renderer = this,
                completion = completion
            ),
            animateSequentiallyElseTogether = true,
            reversed = false
        )
    }

    /**
     * Stock cards lie straight.
     */
    private fun stockCardViewRotation(): Float {

        return 0.0F
    }

    /**
     * 0.3 s, halved to 0.15 with fast distribution.
     */
    private fun stockPositioningDuration(): Double {

        if (Settings.fastCardDistribution) {
            return 0.15
        }

        return 0.3
    }

    /**
     * Stacks the pack in the stock view at (7, 7). With a discard pile, the first pack card is
     * moved to the end of the list; because it is handled last, it is raised last and ends on top
     * of the stack.
     */
    private fun positionPackAsStock(game: CGame, completion: (CGame) -> Unit) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        val packCards: List<CCard> = if (Settings.hasDiscardPile) {
            game.pack.cards.subList(1, game.pack.cards.size) + listOf(game.pack.cards.first())
        } else {
            game.pack.cards
        }

        val position = PointF(7.0F, 7.0F)
        val stockPositioningDuration = stockPositioningDuration()

        moveCardViews(
            cards = packCards,
            toSuperview = this.binding.stock,
            leftXs = List(packCards.size) { position.x },
            topYs = List(packCards.size) { position.y },
            rotations = List(packCards.size) { stockCardViewRotation() },
            changeAlphaValueTo = 1.0F,
            duration = stockPositioningDuration,
            executeBeforeAnimation = moveCardViewsNoOp,
            completion = completion,
            animateSequentiallyElseTogether = false,
            reversed = false
        )
    }

    /**
     * Handler for the forced discard-pile notification. With no game, or with rules that have no
     * discard pile, there is nothing to do.
     */
    private fun forceRenderingOfDiscardPileIfPossible() {

        if (GameManager.eventualGame == null) {
            return
        }
        if (!Settings.hasDiscardPile) {
            return
        }

        renderEventualDiscardPile(game = GameManager.game)
    }

    /**
     * 0.3 s, 0.15 with fast distribution, 0 under hyperfast debug animations.
     */
    private fun discardPilePositioningDuration(): Double {

        if (ModConstants.debugHyperfastAnimations) {
            return 0.0
        }

        if (Settings.fastCardDistribution) {
            return 0.15
        }

        return 0.3
    }

    /**
     * Offset of a stacked card inside the discard pile view. It is (7, 7), or x -93 when an east
     * hand is shown at game or turn end or when debugging shows adversaries' cards.
     */
    private fun singleCardLocationInDiscardPile(): PointF {

        if (eventualCurrentGameIsGameCompletedOrTurnCompletedAndThereIsAnEastPlayerWithCardsInHand() ||
            ModConstants.debugShowClearlyAdversairesCards) {

            return PointF(-93.0F, 7.0F)
        }

        return PointF(7.0F, 7.0F)
    }

    /**
     * Stacks every discard-pile card on one point in the discard pile view, with tilts from
     * discardPileCardViewRotation. With no discard pile, or an empty one, completion is called
     * directly with the given game, without executeIfPossible.
     */
    private fun positionEventualDiscardPile(game: CGame, completion: (CGame) -> Unit) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        val duration = discardPilePositioningDuration()

        if (Settings.hasDiscardPile &&
            game.discardPile.cards.isNotEmpty()) {

            val position = singleCardLocationInDiscardPile()

            moveCardViews(
                cards = game.discardPile.cards,
                toSuperview = this.binding.discardPile,
                leftXs = List(game.discardPile.cards.size) { position.x },
                topYs = List(game.discardPile.cards.size) { position.y },
                rotations = List(game.discardPile.cards.size) { i ->
                    discardPileCardViewRotation(game = game, cardIndex = i) },
                changeAlphaValueTo = 1.0F,
                duration = duration,
                executeBeforeAnimation = moveCardViewsNoOp,
                completion = completion,
                animateSequentiallyElseTogether = false,
                reversed = true
            )

        } else {
            completion(game)
        }
    }

    /**
     * Lays out the discard pile for the current rules and open state. An empty open pile is
     * narrowed to stock width. If only one card may be taken, the pile is stacked. An open pile of
     * two or more cards is fanned and the view widened. Otherwise the view shrinks back to stock
     * width, cards shift left by the difference so they stay in place, and the pile is stacked.
     */
    private fun renderEventualDiscardPile(game: CGame) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        if (!Settings.hasDiscardPile) {
            return
        }

        if (game.discardPile.cards.isEmpty()) {

            if (game.discardPile.isOpened) {
                binding.discardPile.layoutParams.width = binding.stock.layoutParams.width
            }

        } else if (!Settings.canTakeMoreThanOneCardFromDiscardPile) {

            positionEventualDiscardPile(game = game, completion = renderEventualDiscardPileNoOp)

        } else if (game.discardPile.isOpened &&
            game.discardPile.cards.size > 1) {

            val duration = discardPilePositioningDuration()
            val leftBorderDistance = 7
            val centerMargin = leftBorderDistance * 2
            val maxDiscardPileWidth = binding.discardPile.x.toInt() +
                    binding.discardPile.layoutParams.width
            val availableSpace = maxDiscardPileWidth -
                    leftBorderDistance - centerMargin -
                    CardViewMetrics.smallStockAndStockAndDiscardPiledCardWidth
            // Example: 300 px available and 5 cards give 75. With an 80 px card, the loop below
            // lowers this to 40, and cardRightX becomes 14 + 4 * 40 + 80 = 254.
            var distance = (availableSpace / (game.discardPile.cards.size - 1)).toFloat()

            val firstCardHorizontalShift = CardViewMetrics.smallStockAndStockAndDiscardPiledCardWidth.toFloat() / 2.0F

            // Caps the spacing at half a card width, so each card is overlapped by half of the
            // next one.
            while (distance > firstCardHorizontalShift) {
                distance -= 1.0F
            }

            val cardRightX = centerMargin + ((game.discardPile.cards.size - 1) * distance +
                    CardViewMetrics.smallStockAndStockAndDiscardPiledCardWidth).toInt()
            val nextCardPosition = PointF(leftBorderDistance.toFloat(), leftBorderDistance.toFloat())

            val topYs = List(game.discardPile.cards.size) { nextCardPosition.y }
            val rotations = List(game.discardPile.cards.size) { id ->
                discardPileCardViewRotation(game = game, cardIndex = id) }
            val leftXs = mutableListOf<Float>()

            for (id in 0..game.discardPile.cards.size) {
                leftXs.add(element = nextCardPosition.x)
                nextCardPosition.x += distance
            }

            // Widens the view to the fanned pile's right edge.
            binding.discardPile.layoutParams.width = cardRightX

            // Every card first jumps to one spot one stock width inside the new right edge plus 7,
            // so the animation fans the cards out leftwards from there.
            val leftXValue = cardRightX.toFloat() - binding.stock.layoutParams.width + 7.0F
            game.discardPile.cards.forEach { card ->

                val view = cardView(card = card)!!
                view.x = leftXValue
            }

            moveCardViews(
                cards = game.discardPile.cards,
                toSuperview = this.binding.discardPile,
                leftXs = leftXs,
                topYs = topYs,
                rotations = rotations,
                changeAlphaValueTo = 1.0F,
                duration = duration,
                executeBeforeAnimation = moveCardViewsNoOp,
                completion = renderEventualDiscardPileNoOp,
                animateSequentiallyElseTogether = false,
                reversed = false
            )
        } else {

            // The width difference that is removed; shifting the cards by it keeps them on the
            // same screen spot once the view narrows.
            val shift = binding.discardPile.layoutParams.width - binding.stock.layoutParams.width

            game.discardPile.cards.forEach {

                val view = cardView(card = it)!!
                view.x -= shift.toFloat()
            }

            binding.discardPile.layoutParams.width = binding.stock.layoutParams.width

            positionEventualDiscardPile(
                game = game,
                completion = renderEventualDiscardPileNoOp
            )
        }
    }

    /**
     * Delegates to rebuildPackFromStock once the game is confirmed current.
     */
    private fun rebuildPackFromDiscardPile(game: CGame, completion: (CGame) -> Unit) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        rebuildPackFromStock(
            game = game,
            completion = completion
        )
    }

    /**
     * Which containers a full rendering must redraw. Every container is returned when
     * optimizations do not apply, no move has been executed, or there is no current player.
     * Otherwise the ordinal of the last move type selects a set, several sets also depending on
     * whether the current player sits south, and ordinals not listed give an empty set. The
     * remote-hand rule may then add other players' hands.
     */
    private fun areasToBeRenderedDependingOnLastPlayerMove(game: CGame): List<CCardContainerType> {

        if (!applyRenderingOptimizations(ingame = game)) {
            return CCardContainerType.allCases
        }

        if (GameManager.lastExecutedMoveType == null) {
            return CCardContainerType.allCases
        }

        val player = GameManager.eventualGame?.eventualCurrentPlayer ?: return CCardContainerType.allCases

        val containers = mutableListOf<CCardContainerType>()

        // Branches are keyed by CPlayerMoveType ordinal.
        when (GameManager.lastExecutedMoveType!!.ordinal) {

            21 -> {
                containers.add(CCardContainerType.otherPlayerHand)
            }

            18, 19, 20 -> {
                containers.add(CCardContainerType.southPlayerHand)
            }

            2, 3, 23, 25, 27 -> {
                containers.add(CCardContainerType.meld)
            }

            22 -> {

                if (player.gameTableLocation == CPlayerGameTablePosition.south) {
                    containers.add(CCardContainerType.southPlayerHand)
                    containers.add(CCardContainerType.meld)
                    containers.add(CCardContainerType.smallStock)
                } else {
                    containers.add(CCardContainerType.otherPlayerHand)
                    containers.add(CCardContainerType.meld)
                }
            }

            0, 1, 4, 5, 6, 8, 9, 11, 13, 14, 26 -> {

                if (player.gameTableLocation == CPlayerGameTablePosition.south) {
                    containers.add(CCardContainerType.southPlayerHand)
                    containers.add(CCardContainerType.meld)
                    containers.add(CCardContainerType.discardPile)
                    containers.add(CCardContainerType.smallStock)
                } else {
                    containers.add(CCardContainerType.otherPlayerHand)
                    containers.add(CCardContainerType.meld)
                    containers.add(CCardContainerType.discardPile)
                }
            }

            28 -> {

                if (player.gameTableLocation == CPlayerGameTablePosition.south) {
                    containers.add(CCardContainerType.southPlayerHand)
                    containers.add(CCardContainerType.smallStock)
                } else {
                    containers.add(CCardContainerType.otherPlayerHand)
                    containers.add(CCardContainerType.smallStock)
                }
            }

            10 -> {

                if (player.gameTableLocation == CPlayerGameTablePosition.south) {
                    containers.add(CCardContainerType.southPlayerHand)
                    containers.add(CCardContainerType.discardPile)
                } else {
                    containers.add(CCardContainerType.otherPlayerHand)
                    containers.add(CCardContainerType.discardPile)
                }
            }

            12 -> {

                if (player.gameTableLocation == CPlayerGameTablePosition.south) {
                    containers.add(CCardContainerType.southPlayerHand)
                    containers.add(CCardContainerType.pack)
                } else {
                    containers.add(CCardContainerType.otherPlayerHand)
                    containers.add(CCardContainerType.pack)
                }
            }

            15, 16, 17 -> {
                containers.add(CCardContainerType.discardPile)
            }

            else -> {
            }
        }

        return areasToBeRenderedDependingOnLastPlayerMoveAddEventualRemotePlayerHandRendering(
            containers = containers)
    }

    /**
     * Scrolls gameScrollView so a meld played by another player comes into view. Completion runs
     * at once, with no scroll, when the game is not in progress, the current player is a human on
     * this device, no target is given, or the meld is not found. A card UID takes priority over an
     * index; index -1 means the last meld, and an out-of-range index finds nothing.
     */
    private fun focusOnMeld(game: CGame, meldWithCardUID: Byte?, meldAtIndex: Int?, completion: (CGame) -> Unit) {

        if (!game.infos.gameIsInProgress) {
            executeIfPossible(completion = completion)
            return
        }

        if (game.currentPlayer.isHumanPlayerOnThisDevice) {
            executeIfPossible(completion = completion)
            return
        }

        if (meldWithCardUID == null && meldAtIndex == null) {
            executeIfPossible(completion = completion)
            return
        }

        var meld: CMeld? = null

        if (meldWithCardUID != null) {
            meld = game.eventualMeldContaining(meldWithCardUID)
        } else if (meldAtIndex != null) {

            if (meldAtIndex == -1) {
                meld = game.melds.lastOrNull()
            } else if (meldAtIndex in game.melds.indices) {
                meld = game.melds[meldAtIndex]
            } else {
                meld = null
            }
        }

        if (meld == null) {
            executeIfPossible(completion = completion)
            return
        }

        val meldFrame = CardGesturesUtils.frameForMeld(meld)
        val gameScrollView = binding.gameScrollView
        val currentOffsetY = gameScrollView.scrollY
        // Bottom of the visible band above the south hand, in scroll coordinates.
        val centerVisibleY = gameScrollView.height -
                CardGesturesUtils.southPlayerHandVisibleHeight() + currentOffsetY

        val targetYOffset: Int

        // Example: offset 300 with a meld top of 250 gives a target of 210, 40 px above the meld.
        // A meld below the band ends 20 px above it: offset 300, band bottom 1100 and meld bottom
        // 1200 give 420.
        if (meldFrame.top < currentOffsetY) {
            targetYOffset = currentOffsetY - (currentOffsetY - meldFrame.top + 40.0F).toInt()

        } else if (meldFrame.top > centerVisibleY) {
            targetYOffset = currentOffsetY + (meldFrame.bottom.toInt() - centerVisibleY + 20)

        } else if (meldFrame.bottom > centerVisibleY) {
            targetYOffset = currentOffsetY + (meldFrame.bottom.toInt() - centerVisibleY + 20)

        } else {
            // keep same scrollview offset.
            executeIfPossible(completion = completion)
            return
        }

        // Clamped between 0 and the largest possible scroll offset.
        val clampedTargetYOffset = maxOf(0, minOf(targetYOffset, CardGesturesUtils.maxPossibleGameScrollerYOffset()))

        val animatorSet = AnimatorSet()
        animatorSet.addListener(object: Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                executeIfPossible(completion = completion)
            }
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationCancel(animator: Animator) {}
        })
        // With one value, ObjectAnimator.ofInt animates scrollY from its current value to the
        // target.
        animatorSet.play(
            ObjectAnimator.ofInt(gameScrollView, "scrollY", clampedTargetYOffset).setDuration((focusOnMeldScrollDuration()))
        )

        animatorSet.start()
    }

    /**
     * Anchor point for laying out a hand: x is the hand's centre and y the row or column position.
     * North sits above playerLabelsView, 40 px lower at game end. East and west sit beside it and,
     * at game end, shift one card height toward the centre.
     */
    private fun refreshPlayerHandCentralCardCenter(location: CPlayerGameTablePosition): PointF {

        val position: PointF

        when (location) {

            CPlayerGameTablePosition.north -> {
                val offsetX = 0.0F
                val offsetY = if (GameManager.eventualGame?.infos?.isGameCompletedOrTurnCompleted == true) 40.0F else 0.0F

                position = PointF(
                    (binding.opponentsHandsView.width.toFloat() / 2) - offsetX,
                    binding.playerLabelsView.y + offsetY - CardViewMetrics.cardHeight.toFloat() - 3
                )
            }
            CPlayerGameTablePosition.east -> {
                val offsetX = if (GameManager.eventualGame?.infos?.isGameCompletedOrTurnCompleted == true) CardViewMetrics.cardHeight.toFloat() else 0.0F
                val offsetY = 0.0F

                position = PointF(
                    binding.playerLabelsView.x + binding.playerLabelsView.width.toFloat() + 25.0F - offsetX,
                    binding.opponentsHandsView.height / 4.0F - offsetY
                )
            }
            CPlayerGameTablePosition.south -> {
                val offsetX = 0.0F

                position = PointF(
                    (binding.southPlayerHandView.width / 2.0F) - offsetX,
                    0.0F
                )
            }
            CPlayerGameTablePosition.west -> {
                val offsetX = if (GameManager.eventualGame?.infos?.isGameCompletedOrTurnCompleted == true) CardViewMetrics.cardHeight.toFloat() else 0.0F
                val offsetY = 0.0F

                position = PointF(
                    binding.playerLabelsView.x - CardViewMetrics.cardHeight.toFloat() + 14.0F + offsetX,
                    binding.opponentsHandsView.height / 4.0F - offsetY
                )
            }
        }

        return position
    }

    /**
     * Refreshes every player's hand, then calls completion directly with the given game.
     */
    internal fun refreshPlayersHands(game: CGame, completion: (CGame) -> Unit) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        for (player: CPlayer in game.players) {

            refreshPlayerHand(game = game, player = player)
        }

        completion(game)
    }

    private fun renderSouthPlayerHand(game: CGame) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
        }

        if (game.eventualSouthPlayer == null) {
            return
        } else {

            refreshPlayerHand(game = game, player = game.eventualSouthPlayer!!)
        }
    }

    /**
     * Every hand not seated south, whoever owns it.
     */
    private fun renderOtherPlayersHands(game: CGame) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
         }

        val onlyOtherPlayers = game.players.filter {
            it.gameTableLocation != CPlayerGameTablePosition.south
        }

        for (player: CPlayer in onlyOtherPlayers) {

            refreshPlayerHand(game = game, player = player)
        }
    }

    /**
     * Lays out one hand at its seat. With optimizations on, a hand not updated since its last
     * layout is only reparented into the current parent of its first card's view, keeping
     * positions. Otherwise the time is recorded and the hand is laid out in a row (south, north)
     * or a column (east, west).
     */
    private fun refreshPlayerHand(game: CGame, player: CPlayer) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
         }

        val firstCardCenter = refreshPlayerHandCentralCardCenter(location = player.gameTableLocation)
        val cardViewRotation = inHandCardViewRotation(location = player.gameTableLocation)

        if (applyRenderingOptimizations(ingame = game)) {

            val previousUpdateTime = handLastRenderTime[player.gameTableLocation]!!

            // "not before" means the last layout happened at or after the hand's update time.
            if (!previousUpdateTime.before(player.handUpdateTime)) {

                val eventualFirstCard = player.hand.cards.firstOrNull()

                if (eventualFirstCard != null &&
                    eventualFirstCard == eventualFirstCard) {

                    val view = cardView(card = eventualFirstCard)!!
                    val cardSuperView = view.parent as ViewGroup

                    moveCardViewsToSuperview(cards = player.hand.cards,
                        toSuperview = cardSuperView
                    )
                }

                return
            }
        }

        // Recorded before the layout starts, so a hand update during the animation is later than
        // this time and triggers another layout.
        handLastRenderTime[player.gameTableLocation] = Date()

        when (player.gameTableLocation) {

            CPlayerGameTablePosition.south -> {

                refreshHorizontalSouthPlayerHand(
                    cards = player.hand.cards,
                    centralCardCenter = firstCardCenter,
                    rotation = cardViewRotation)
            }
            CPlayerGameTablePosition.north -> {

                refreshHorizontalNorthPlayerHand(
                    cards = player.hand.cards,
                    centralCardCenter = firstCardCenter,
                    rotation = cardViewRotation)
            }
            CPlayerGameTablePosition.east, CPlayerGameTablePosition.west -> {

                refreshVerticalPlayerHands(
                    position = player.gameTableLocation,
                    cards = player.hand.cards,
                    centralCardCenter = firstCardCenter,
                    rotation = cardViewRotation)
            }
        }
    }

    /**
     * South hand row centred on centralCardCenter.x, keeping 40 px on the right. Example: 1000 px
     * view, 13 cards, 120 px cards: available 960, step 73.8 capped to 60, first left x = 500 -
     * 6.5 * 60 - 30 = 80, last 800. On very small landscape devices two stock widths are reserved.
     * A single card is centred.
     */
    private fun refreshHorizontalSouthPlayerHand(
        cards: List<CCard>,
        centralCardCenter: PointF,
        rotation: Float) {

        val cardWidth = CardViewMetrics.cardWidthInSouthHand
        val cardsCount = cards.size.toFloat()
        val leftMargin = 0.0F
        val rightMargin = 40.0F
        val available = (centralCardCenter.x - leftMargin) + (centralCardCenter.x - leftMargin) - rightMargin
        var distance = (if (isOnAVerySmallLandscapeWidthDevice())
                            available - binding.stock.width * 2 else available) / cardsCount


        if (distance > cardWidth.toFloat() / 2.0F) {
            distance = cardWidth.toFloat() / 2.0F
        }

        val firstCardCenterX: Float

        if (cardsCount > 1.0F) {
            firstCardCenterX = centralCardCenter.x - ((cardsCount / 2.0F) * distance) - (cardWidth.toFloat() / 4.0F)
        } else {
            firstCardCenterX = centralCardCenter.x - (cardWidth.toFloat() / 2.0F)
        }

        val nextCardCenter = PointF(firstCardCenterX, centralCardCenter.y)

        val leftXs = mutableListOf<Float>()
        val topYs = mutableListOf<Float>()
        val rotations = mutableListOf<Float>()

        for (card: CCard in cards) {

            leftXs.add(element = nextCardCenter.x)
            topYs.add(element = nextCardCenter.y)
            rotations.add(element = rotation)
            nextCardCenter.x += distance
        }

        moveCardViews(
            cards = cards,
            toSuperview = binding.southPlayerHandView,
            leftXs = leftXs,
            topYs = topYs,
            rotations = rotations,
            changeAlphaValueTo = 1.0F,
            duration = 0.3,
            executeBeforeAnimation = moveCardViewsNoOp,
            completion = null,
            animateSequentiallyElseTogether = false,
            reversed = false
        )
    }

    /**
     * North row, built the same way with full-size cards. When iPadEquivalentElseSmaller() is
     * false, only available / 2.2 is spread across the cards. Its completion flips cards, redraws
     * jokers and refreshes borders.
     */
    private fun refreshHorizontalNorthPlayerHand(
        cards: List<CCard>,
        centralCardCenter: PointF,
        rotation: Float) {

        val cardWidth = CardViewMetrics.cardWidth
        val cardsCount = cards.size.toFloat()
        val leftMargin = 0.0F
        val rightMargin = 40.0F

        val available = (centralCardCenter.x - leftMargin) + (centralCardCenter.x - leftMargin) - rightMargin
        var distance = (if (iPadEquivalentElseSmaller())
                            available else available / 2.2F) / cardsCount

        if (distance > cardWidth.toFloat() / 2.0F) {
            distance = cardWidth.toFloat() / 2.0F
        }
        val firstCardCenterX: Float

        if (cardsCount > 1.0F) {
            firstCardCenterX = centralCardCenter.x -
                    ((cardsCount / 2.0F) * distance) -
                    (cardWidth.toFloat() / 4.0F)
        } else {
            firstCardCenterX = centralCardCenter.x - (cardWidth.toFloat() / 2.0F)
        }

        val nextCardCenter = PointF(firstCardCenterX, centralCardCenter.y)

        val leftXs = mutableListOf<Float>()
        val topYs = mutableListOf<Float>()
        val rotations = mutableListOf<Float>()

        for (card: CCard in cards) {

            leftXs.add(element = nextCardCenter.x)
            topYs.add(element = nextCardCenter.y)
            rotations.add(element = rotation)
            nextCardCenter.x += distance
        }

        moveCardViews(
            cards = cards,
            toSuperview = binding.opponentsHandsView,
            leftXs = leftXs,
            topYs = topYs,
            rotations = rotations,
            changeAlphaValueTo = 1.0F,
            duration = 0.3,
            executeBeforeAnimation = moveCardViewsNoOp,
            completion = refreshHorizontalNorthPlayerHandDone(cards, renderer = this),
            animateSequentiallyElseTogether = false,
            reversed = false
        )
    }

    /**
     * East or west column. The spacing comes from twice the gap between the centre and the top of
     * playerLabelsView, capped at half of cardWidth. Example: centre y 480, labels top 100, 10
     * cards, 120 px: 760 / 10 = 76 is capped to 60, so the first y is 480 - 300 + 60 = 240. The x
     * is converted by subtracting the hand view's x.
     */
    private fun refreshVerticalPlayerHands(
        position: CPlayerGameTablePosition,
        cards: List<CCard>,
        centralCardCenter: PointF,
        rotation: Float) {

        val cardHeight = CardViewMetrics.cardWidth
        val cardsCount = cards.size.toFloat()
        val topMargin = binding.playerLabelsView.y
        val margins = (centralCardCenter.y - topMargin) + (centralCardCenter.y - topMargin)
        var distance = (margins) / cardsCount

        if (distance > cardHeight.toFloat() / 2.0F) {

            distance = cardHeight.toFloat() / 2.0F
        }

        var firstCardCenterY: Float

        firstCardCenterY = centralCardCenter.y - ((cardsCount / 2.0F) * distance) + (cardHeight.toFloat() / 2.0F)

        val nextCardCenter = PointF(
            centralCardCenter.x - binding.opponentsHandsView.x,
            firstCardCenterY
        )

        val leftXs = mutableListOf<Float>()
        val topYs = mutableListOf<Float>()
        val rotations = mutableListOf<Float>()

        for (card: CCard in cards) {

            leftXs.add(element = nextCardCenter.x)
            topYs.add(element = nextCardCenter.y)
            rotations.add(element = rotation)
            nextCardCenter.y += distance
        }

        moveCardViews(
            cards = cards,
            toSuperview = binding.opponentsHandsView,
            leftXs = leftXs,
            topYs = topYs,
            rotations = rotations,
            changeAlphaValueTo = 1.0F,
            duration = 0.3,
            executeBeforeAnimation = moveCardViewsNoOp,
            completion = refreshVerticalPlayerHandsDone(
                position = position,
                cards = cards,
                renderer = this
            ),
            animateSequentiallyElseTogether = false,
            reversed = false
        )
    }

    /**
     * Public entry that renders the melds of the current game, if there is one.
     */
    fun renderMelds() {

        if (GameManager.eventualGame != null) {
            renderMelds(game = GameManager.game)
        }
    }

    /**
     * A new MeldsRenderer does the meld layout on each call and calls back into this renderer.
     */
    private fun renderMelds(game: CGame) {

        MeldsRenderer().renderMelds(game, this)
    }

    /**
     * True only at game or turn end when an east player exists and holds at least one card; the
     * stock, discard pile and small stocks then move left.
     */
    private fun eventualCurrentGameIsGameCompletedOrTurnCompletedAndThereIsAnEastPlayerWithCardsInHand():
        Boolean {

        return GameManager.eventualGame?.infos?.isGameCompletedOrTurnCompleted == true &&
            GameManager.eventualGame?.eventualEastPlayer != null &&
            (GameManager.eventualGame?.eventualEastPlayer?.hand?.cards?.size ?: 0) > 0
    }

    /**
     * Offset of a stock card, with the same rule and values as singleCardLocationInDiscardPile.
     */
    private fun cardLocationInStock(): PointF {

        if (eventualCurrentGameIsGameCompletedOrTurnCompletedAndThereIsAnEastPlayerWithCardsInHand() ||
            ModConstants.debugShowClearlyAdversairesCards) {

        return PointF(-93.toFloat(), 7.0F)
        }

        return PointF(7.0F, 7.0F)
    }

    internal object renderPackAsStockNoOp: (CGame) -> Unit {
        override operator fun invoke(game: CGame) { }
    }

    /**
     * Stacks every pack card at the stock offset using the stock duration. The default completion
     * does nothing, which suits fullRendering.
     */
    private fun renderPackAsStock(game: CGame, completion: (CGame) -> Unit = renderPackAsStockNoOp) {

        if (forceExitGameIsNotAvailableAnymore(game = game)) {
            return
         }

        val pack = game.pack.cards
        val position = cardLocationInStock()
        val stockCreationSpeed = stockPositioningDuration()

        moveCardViews(
            cards = pack,
            toSuperview = binding.stock,
            leftXs = List(pack.size) { position.x },
            topYs = List(pack.size) { position.y },
            rotations = List(pack.size) { stockCardViewRotation() },
            changeAlphaValueTo = 1.0F,
            duration = stockCreationSpeed,
            executeBeforeAnimation = moveCardViewsNoOp,
            completion = completion,
            animateSequentiallyElseTogether = false,
            reversed = false
        )
    }

    /**
     * Changes the layer order before a full render, based on the last move. Moves within hands,
     * sorting, discard-pile toggles and similar moves restore the default order. Meld changes put
     * the stock-and-discard area just below the scroll view, and taking from the stock or discard
     * pile puts it just below the opponents' hands. Other moves leave the order as it is.
     */
    private fun adjustViewsDepthDuringAllCardsRendering() {

        val eventualExecutedMove = GameManager.lastExecutedMoveType

        if (eventualExecutedMove == null) {
            return
        }

        when (eventualExecutedMove) {

            CPlayerMoveType.moveCardInHand, CPlayerMoveType.sortSouthHandByColor,
            CPlayerMoveType.sortSouthHandByValue, CPlayerMoveType.moveMeld,
            CPlayerMoveType.hideCompletedPokers, CPlayerMoveType.moveCardToHand,
            CPlayerMoveType.discardCardToDiscardPile, CPlayerMoveType.takeSmallStockInHand,
            CPlayerMoveType.toggleDiscardPileIsOpened, CPlayerMoveType.openDiscardPileIfClosed,
            CPlayerMoveType.closeDiscardPileIfOpened, CPlayerMoveType.passTurnToNextPlayer,
            CPlayerMoveType.moveCardInRemotePlayerHand -> {

                restoreViewsDepthAfterAllCardsRendering()
            }

            CPlayerMoveType.moveCardInMeld, CPlayerMoveType.moveJokersAtTheirRightLocationInMeld,
            CPlayerMoveType.createNewMeld, CPlayerMoveType.attachCardToMeld,
            CPlayerMoveType.attachCardReorderingMeld, CPlayerMoveType.splitMeldFreeingCard,
            CPlayerMoveType.splitMeldInsertingCard, CPlayerMoveType.takeJokerSplittingMeld,
            CPlayerMoveType.replaceAndMoveJokerOrPinellaInMeld, CPlayerMoveType.takeJokerFromMeld,
            CPlayerMoveType.freeCardFromMeld -> {

                moveViewBelowOtherSiblingView(
                    view = binding.stockAndDiscardPileView,
                    siblingView = binding.gameScrollView)
            }

            CPlayerMoveType.createNewMeldTakginCardFromDiscardPile, CPlayerMoveType.takeCardFromDiscardPile,
            CPlayerMoveType.takeCardFromStock -> {

                moveViewBelowOtherSiblingView(
                    view = binding.stockAndDiscardPileView,
                    siblingView = binding.opponentsHandsView)
            } else -> {}
        }
    }

    /**
     * Default layer order from bottom to top: bringing each view to the front in this order leaves
     * the last one on top.
     */
    fun getDefaultOrderedViews(): List<View> {

        return listOf(

                this.binding.southHighlightView,
                this.binding.eastHighlightView,
                this.binding.northHighlightView,
                this.binding.westHighlightView,
                this.binding.verticalTeamSeparator,
                this.binding.gameScrollView,
                this.binding.opponentsHandsView,
                this.binding.smallStocksView,
                this.binding.southPlayerHandView,
                this.binding.northShadowView,
                this.binding.eastShadowView,
                this.binding.westShadowView,
                this.binding.southShadowView,
                this.binding.playerLabelsView,
                this.binding.stockAndDiscardPileView,
                this.binding.stockAndDiscardPileCounters,
                this.binding.dragCardsView,
                this.binding.buttonsView,
                this.binding.resumingFromSuspensionProgressView,
                this.binding.timeoutProgressView,
                // The error panel stays readable over the cards and buttons.
                this.binding.errorMessage.root
        )
    }

    /**
     * Rebuilds the layer order with view inserted at sibling's original index, so it is raised
     * just before sibling and ends below it. Example: stockAndDiscardPileView at 14 and
     * gameScrollView at 5: the view becomes index 5 and the scroll view moves to 6. Both views
     * must be in the default list.
     */
    private fun moveViewBelowOtherSiblingView(view: View, siblingView: View) {

        val views = getDefaultOrderedViews().toMutableList()

        val viewIndex = views.indexOf(element = view)
        val siblingViewIndex = views.indexOf(element = siblingView)

        views.removeAt(index = viewIndex)

        views.add(index = siblingViewIndex, element = view)

        views.forEach {
            it.parent.bringChildToFront(it)
        }
    }

    /**
     * Applies the default layer order again.
     */
    internal fun restoreViewsDepthAfterAllCardsRendering() {

        getDefaultOrderedViews().forEach {

            it.parent.bringChildToFront(it)
        }
    }

    /**
     * Card size by superview: south-hand size in the south hand, the small pile size in small
     * stocks, the discard pile and the stock, and full size everywhere else, such as melds and
     * opponents' hands.
     */
    private fun cardSize(superView: View): CardViewSize {

        if (superView == binding.southPlayerHandView) {
            val width = CardViewMetrics.cardWidthInSouthHand
            val height = CardViewMetrics.cardHeightInSouthHand

            return CardViewSize(width = width, height = height)
        } else if (superView == binding.smallStocksView) {
            val width = CardViewMetrics.smallStockAndStockAndDiscardPiledCardWidth
            val height = CardViewMetrics.smallStockAndStockAndDiscardPiledCardHeight

            return CardViewSize(width = width, height = height)
        } else if (superView == binding.discardPile ||
            superView == binding.stock) {
            val width = CardViewMetrics.smallStockAndStockAndDiscardPiledCardWidth
            val height = CardViewMetrics.smallStockAndStockAndDiscardPiledCardHeight

            return CardViewSize(width = width, height = height)
        } else {
            val width = CardViewMetrics.cardWidth
            val height = CardViewMetrics.cardHeight

            return CardViewSize(width = width, height = height)
        }
    }

    /**
     * Animates dragged card views back to where their pan started, over 150 ms. Size and rotation
     * are kept, and scale and alpha are reset. Views without a recorded pan start are skipped, and
     * completion runs when the animation ends.
     */
    fun restoreToInitialScaleAndPosition(cardViews: List<CardView>,
                                    completion: () -> Unit = restoreToInitialScaleAndPositionNoOp) {

        val animatorSet = AnimatorSet()
        val animations = mutableListOf<Animator>()

        for (cardView: CardView in cardViews) {

            if (cardView.panStartingX == null || cardView.panStartingY == null) {
                continue
            }

            animations.addAll(moveCardViewObjectAnimators(
                cardUID = cardView.cardUID,
                toSuperview = cardView.parent as ViewGroup,
                leftX = cardView.panStartingX!!,
                topY = cardView.panStartingY!!,
                width = cardView.width,
                height = cardView.height,
                rotation = cardView.rotation,
                changeAlphaValueTo = 1.0F))
        }

        animatorSet.playTogether(animations)
        animatorSet.duration = 150
        animatorSet.addListener(restoreToInitialScaleAndPositionOnEnd(
            completion = completion
        ))

        animatorSet.start()
    }

    /**
     * Detaches the given cards' views from their parents. They stay in cardViews, so
     * moveCardViewToSuperview can add them again through its no-parent path.
     */
    fun removeCardViews(cards: List<CCard>) {

        for (card: CCard in cards) {

            val view = cardView(card = card)
            if (view != null) {
                (view.parent as ViewManager).removeView(view)
            }
        }
    }
}
