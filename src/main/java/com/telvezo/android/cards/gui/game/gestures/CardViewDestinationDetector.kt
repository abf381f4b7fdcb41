/*
 * Decides where a dragged group of cards would land. `destination` first gathers every non-dragged
 * card view whose window rect overlaps any source card view, and tracks which one overlaps the
 * touched card the most. If such a card exists, its container and horizontal position relative to
 * the touched card set the result. Otherwise the touched card's overlap with the stock, melds,
 * discard pile and south hand areas picks a container, and the hand path also picks a neighbouring
 * hand card and a side. For meld results, the cards are grouped per meld and only a group that
 * passes the meld compatibility check is kept.
 */
package com.telvezo.android.cards.gui.game.gestures

import android.graphics.Rect
import android.view.View
import com.telvezo.android.cards.gameengine.GameManager
import com.telvezo.android.cards.gameengine.gamemodel.CCard
import com.telvezo.android.cards.gameengine.gamemodel.CCardContainerType
import com.telvezo.android.cards.gui.game.cardviews.CardView
import com.telvezo.android.cards.gui.game.renderers.GameCardsRenderer
import com.telvezo.android.cards.utils.convertPoint
import com.telvezo.android.cards.utils.ologGestureProcessor

object CardViewDestinationDetector {


    // Calculates the card view's bounding rect projected into window space (so that view's scale
    // is taken into account)
    private fun View.viewRectInWindowCoordinates(): Rect {
        val windowCoordinates = IntArray(2)

        this.getLocationInWindow(windowCoordinates)

        val left = windowCoordinates[0].toFloat()
        val top = windowCoordinates[1].toFloat()
        // Width and height are layout sizes, so they are multiplied by the view's scale;
        // fractional edges are then truncated by toInt.
        val right = left + (this.width * scaleX)
        val bottom = top + (this.height * scaleY)

        return Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    }


    // Calculates the intersection area of the two views in window coordinates
    fun intersectionArea(view1: View, view2: View) :Int {
        val thisRect = view1.viewRectInWindowCoordinates()
        val otherRect = view2.viewRectInWindowCoordinates()

        val intersection = Rect()
        // setIntersect returns false for rects that do not overlap, including rects that only
        // share an edge, so those give an area of 0.
        if(intersection.setIntersect(thisRect,otherRect)){
            return intersection.width()*intersection.height()
        }

        return 0
    }

    fun destination(source: CardViewSource) : CardViewDestination {

        // Without a renderer the result is empty: no cards, a null container and an unknown side.
        // The later `!!` uses of the renderer depend on this early return.
        if (GameCardsRenderer.eventualGameCardsRenderer == null) {
            return CardViewDestination()
        }

        var detectedContainer : CCardContainerType? = null
        var detectedCards = mutableListOf<CCard>()
        var detectedSide= CardViewDestination.CardViewDestinationSide.unknown

        fun meldAreaDetectedCommon() {
            detectedContainer = CCardContainerType.meld

        }

        // Sets the hand as the container and, when other hand cards remain, picks the first or
        // last of them as the neighbour with a side. If neither position test matches, cards and
        // side keep the values set earlier in `destination`.
        fun southAreaDetectedCommon() {
            detectedContainer = CCardContainerType.southPlayerHand

            // next code must be skipped if the source container is the hand, is moving withn it
            if(source.container==CCardContainerType.southPlayerHand &&
                source.cards.size==GameManager.game.southPlayer.hand.cards.size) {

                detectedContainer=null // invalid drop, all the hand cards are being moved
            } else {
                // Hand cards that are not being dragged, in hand order; the first and last of
                // these are the candidate neighbours.
                val preSelection = GameManager.game.southPlayer.hand.cards.filter { !source.cardUIDs.contains(it.uid)}
                if (preSelection.size>0) {
                    val firstHandCard = preSelection.first()
                    val firstHandCardCV =
                        GameCardsRenderer.eventualGameCardsRenderer!!.cardViewForCardUID(firstHandCard.uid)
                    val lastSourceCardCV =
                        GameCardsRenderer.eventualGameCardsRenderer!!.cardViewForCardUID(source.cards.last().uid)
                    var lastSourceLeftLocation = lastSourceCardCV.topLeftLocation

                    // A dragged hand card's location is compared as is; for cards from elsewhere
                    // it is converted into the hand cards' parent so the x values are comparable.
                    if (source.container!=CCardContainerType.southPlayerHand) {
                        lastSourceLeftLocation = lastSourceLeftLocation.convertPoint(lastSourceCardCV, firstHandCardCV.parent as View)
                    }
                    // The last dragged card left of the first remaining hand card means a drop
                    // before it, on its left side.
                    if (lastSourceLeftLocation.x < firstHandCardCV.x) {
                        detectedCards = mutableListOf(firstHandCard)
                        detectedSide = CardViewDestination.CardViewDestinationSide.left

                    } else {
                        val lastHandCard = preSelection.last()
                        val lastHandCardCV =
                            GameCardsRenderer.eventualGameCardsRenderer!!.cardViewForCardUID(lastHandCard.uid)
                        val firstSourceCardCV =
                            GameCardsRenderer.eventualGameCardsRenderer!!.cardViewForCardUID(source.cards.first().uid)

                        // Centers are compared here: if the last remaining hand card's center lies
                        // left of the first dragged card's center, the drop goes after it, on the
                        // right.
                        if (lastHandCardCV.centerInSouthHandCoordinates.x < firstSourceCardCV.centerInSouthHandCoordinates.x) {
                            detectedCards = mutableListOf(lastHandCard)
                            detectedSide = CardViewDestination.CardViewDestinationSide.right
                        }

                    }
                } else {
                    // no other card in hand besides the ones we are moving
                    detectedCards= mutableListOf()
                    detectedSide = CardViewDestination.CardViewDestinationSide.unknown
                    detectedContainer=CCardContainerType.southPlayerHand

                }
            }
        }

        // Groups the cards by the meld containing them
        fun cardsForEachMeld(cards: List<CCard>): Map<String ,List<CCard>> {

            val result = mutableMapOf<String,MutableList<CCard>>()

            for(card in cards) {

                // Cards not contained in any meld are left out of the grouping.
                val meld = GameManager.eventualGame?.eventualMeldContaining(card.uid)

                if (meld != null) {
                    val existingList = result[meld.uuid]

                    if(existingList==null) {
                        result[meld.uuid]= mutableListOf(card)

                    } else {
                        existingList.add(card)
                    }
                }
            }


            return result
        }

        GameCardsRenderer.eventualGameCardsRenderer!!.let {
            // Candidate targets are all card views except the dragged ones.
            val changedCardsViews = it.cardsViewsExceptForCards(source.cards, true)
            val intersectedTargetCardsViewsSet = mutableSetOf<CardView>()
            var biggestIntersectionArea = 0
            var targetCardViewWithBiggestIntersection : CardView? = null

            // We collect all the card views intersected by the source card views and, for the
            // touched one, the card view with the biggest intersection area
            for (sourceCardView in source.intersectionCheckingCardViews()) {
                val sourceCardViewRect =  sourceCardView.viewRectInWindowCoordinates()

                // We have to discover if there's an intersection with some other card view
                for (changedCardView in changedCardsViews) {
                    // If we have such an intersection we can procede checking more in detail
                    val changedCardViewRect = changedCardView.viewRectInWindowCoordinates()
                    if (Rect.intersects(sourceCardViewRect, changedCardViewRect)) {
                        intersectedTargetCardsViewsSet.add(changedCardView)
                        // Every source view adds to the intersected set, but only the touched card
                        // view competes for the biggest overlap.
                        if(sourceCardView==source.intersectionCheckingTouchedCardView()) {
                            val intersection = Rect()
                            if(intersection.setIntersect(sourceCardViewRect,changedCardViewRect)) {
                                val intersectionArea = intersection.width() * intersection.height()
                                // A strict comparison means that on a tie the first card view
                                // found is kept.
                                if(targetCardViewWithBiggestIntersection==null || intersectionArea>biggestIntersectionArea) {
                                    targetCardViewWithBiggestIntersection=changedCardView
                                    biggestIntersectionArea=intersectionArea
                                }

                            }
                        }
                    }
                }
            }
            val intersectedTargetCardsViews = intersectedTargetCardsViewsSet.toList()


            // Starts from all intersected cards; if no touched-card target is found, these may
            // remain as the result cards.
            detectedCards = GameManager.game.cardsWithUUIDs(intersectedTargetCardsViews.map { it.cardUID }).toMutableList()


            if(targetCardViewWithBiggestIntersection!=null) {

                // The winning card's container becomes the destination container.
                detectedContainer=GameManager.game.cardContainedIn(targetCardViewWithBiggestIntersection.cardUID)

                // Drops intersected cards from other containers, so all result cards share the
                // detected container.
                detectedCards.removeIf {
                    val cardContainer = GameManager.game.cardContainedIn(it.uid)

                    return@removeIf cardContainer!=detectedContainer
                }


                // Example: touched center x 540 against target center x 500 gives right; equal
                // centers give left.
                if(source.intersectionCheckingTouchedCardView().viewRectInWindowCoordinates().centerX()
                    > targetCardViewWithBiggestIntersection.viewRectInWindowCoordinates().centerX()) {
                    detectedSide= CardViewDestination.CardViewDestinationSide.right
                } else {
                    detectedSide= CardViewDestination.CardViewDestinationSide.left
                }

            } else {

                // When no card is hit, any overlap with the stock cancels the drop before the
                // other areas are checked.
                val afterIntStocksArea = intersectionArea(source.intersectionCheckingTouchedCardView(),
                                            it.binding.stock)

                if(afterIntStocksArea>0) {
                        // no detected container, gesture failed, user dropped the card on the stocks
                        detectedContainer = null

                } else {

                    // Now we discriminate the different detections
                    val afterIntMeldsArea = intersectionArea(source.intersectionCheckingTouchedCardView(),
                                            it.binding.meldsView)
                    val afterIntDiscardPileArea = intersectionArea(source.intersectionCheckingTouchedCardView(true),
                                           it.binding.discardPile)


                    val afterIntSouthHandArea = intersectionArea(source.intersectionCheckingTouchedCardView(),
                                           it.binding.southPlayerHandView)

                    // When none of the three areas is touched, the container stays null.
                    if (afterIntMeldsArea!=0 || afterIntDiscardPileArea!=0 || afterIntSouthHandArea!=0) {


                        // A container is detected when at least half of the touched card view area is inside it
                        val touchedCardViewArea =
                            source.intersectionCheckingTouchedCardView().eventuallyScaledArea
                        // Example: a touched card of 10000 px² needs at least 5000 px² inside an
                        // area for that area to qualify.
                        val enoughPenetrationArea = touchedCardViewArea * 0.5


                        // The order matters: the discard pile wins first, then the hand, then the
                        // melds. With 6000 px² on the discard pile and 7000 px² on the hand, both
                        // above a 5000 px² threshold, the discard pile is chosen.
                        when {
                            afterIntDiscardPileArea > 0 && afterIntDiscardPileArea >= enoughPenetrationArea -> {
                                detectedContainer = CCardContainerType.discardPile
                            }
                            afterIntSouthHandArea > 0 && afterIntSouthHandArea >= enoughPenetrationArea -> {
                                southAreaDetectedCommon()
                            }
                            afterIntMeldsArea >= 0 && afterIntMeldsArea >= enoughPenetrationArea -> {
                                meldAreaDetectedCommon()
                            }

                            // If no area reaches half the card but both melds and hand overlap,
                            // the larger overlap wins, and ties go to the melds.
                            afterIntMeldsArea > 0 && afterIntSouthHandArea > 0 -> {
                                if (afterIntSouthHandArea > afterIntMeldsArea) {
                                    southAreaDetectedCommon()
                                } else {
                                    meldAreaDetectedCommon()
                                }
                            }
                            else -> {
                                detectedContainer = null
                            }
                        }



                    } else {
                        detectedContainer=null

                    }
                }
            }



        }

        val result = CardViewDestination()

        // Cards are copied from detectedCards into the result's own list.
        result.cards.addAll(detectedCards)
        result.container = detectedContainer
        result.side = detectedSide

        // Applies to a card hit inside a meld and to the meld-area path, which keeps any cards
        // intersected earlier; an empty meld result skips the compatibility check.
        if(result.container==CCardContainerType.meld && result.cards.size>0) {

            // in this case melds cards detected must be split in different groups,
            // one for each meld


            val detectedCardsForMelds = cardsForEachMeld(result.cards)

            // Groups are tried in the map's insertion order, which is the order in which each
            // meld's first card appeared. result.cards is overwritten for each attempt so that the
            // check sees one meld's cards at a time.
            for (detectedCardForMeld in detectedCardsForMelds.values) {

                result.cards.clear()
                result.cards.addAll(detectedCardForMeld)

                val compatibilityResult = CardGesturesUtils.isCardViewSourceCompatibleWithDestinationMeldArea(source,result)

                if(compatibilityResult.success) {

                    // in this case one of the meld parts is compatible with the gesture source
                    // so, this is the good one and must be reported
                    result.source2destOnMeldsAreaSuccessfulCompatibility = compatibilityResult

                    ologGestureProcessor("CardViewDestinationDetector result->container=${result.container} ->cards.size=${result.cards.size} ->side=${result.side}"
                    )

                    // The returned result holds only the first compatible meld's cards, together
                    // with the check's outcome.
                    return result
                }
            }

            // In this case all meld destinations are not compatible, so the gesture failed
            result.cards.clear()
            // No group fits: the container stays meld, but the result has no cards, an unknown
            // side and no compatibility result.
            result.side= CardViewDestination.CardViewDestinationSide.unknown
        }

        ologGestureProcessor("CardViewDestinationDetector result->container=${result.container} ->cards.size=${result.cards.size} ->side=${result.side}"
        )
        return result
    }
}
