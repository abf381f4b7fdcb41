/*
 * Holds one player move as a set of nullable parameter fields, grouped by the move they describe,
 * and converts it to and from the PCPlayerMove protobuf message. A move is built with its type,
 * then code in the same module fills the fields that type needs. toProtobuf writes every non-null
 * field, turning card UIDs from Byte into decimal strings and colors, values and attach positions
 * into their protobuf forms; fromProtobuf reverses each step. Three predicates sort the type into
 * significant, undoable and sound-enabled moves, and toString lists the set fields for logging.
 */
package com.telvezo.android.cards.gameengine.gamemodel.moves

import com.telvezo.android.cards.gameengine.gamemodel.CCardColor
import com.telvezo.android.cards.gameengine.gamemodel.CCardValue
import com.telvezo.android.cards.gameengine.gamemodel.PCPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.melds.CMeld
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType.*
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.AttachCardPosition
import java.util.UUID

/**
 * The type and the focus flag are fixed at construction; every other parameter starts null and is
 * filled afterwards, so a fresh move carries only its type, its flag and a random uuid until its
 * fields are set.
 */
class CPlayerMove(val type: CPlayerMoveType, val requiresFocusOnGameViewScrollerBeforeNonLocalHumanPlayerExecution:Boolean = false)
{
    //Variabili

    //selettori di mossa

    var uuid:String = UUID.randomUUID().toString(); private set //è persistente nel modello serializzato

    /**
     * Fields whose names begin with a move name hold that move's parameters. Card UIDs are Bytes,
     * so each fits in -128..127. The internal setters restrict writes to code in the same module.
     */
    var takeCardFromStock_takenCardsUIDS: List<Byte>?=null; internal set //! è la lista delle carte prese dallo stock
    var takeCardFromStock_panningElseTapping: Boolean?=null; internal set
    var takeCardFromStock_insertInHandAtIndex: Int?=null; internal set
    var takeCardFromStock_insertBeforeElseAfterInsertInHandAtIndex: Boolean?=null; internal set

    /**
     * Holds a single flag; the protobuf side can tell a stored false apart from an absent value,
     * so null survives a round trip.
     */
    var takeSmallStockInHandMove_playerHasDiscarded: Boolean?=null; internal set

    /**
     * These three mirror the stock group above, with the same list, index and before-or-after
     * flag, but for cards taken from the discard pile.
     */
    var takeCardFromDiscardPile_takenCardsUIDS: List<Byte>?=null; internal set //! è la lista delle carte prese dalla discardPile
    var takeCardFromDiscardPile_insertInHandAtIndex: Int?=null; internal set
    var takeCardFromDiscardPile_insertBeforeElseAfterInsertInHandAtIndex: Boolean?=null; internal set

    /**
     * Names a single card, not a list, together with the index at which the new meld is placed.
     */
    var createNewMeldTakingCardFromDiscardPile_takenCardUID: Byte?=null; internal set
    var createNewMeldTakingCardFromDiscardPile_meldDestinationIndex: Int?=null; internal set

    /**
     * Serialized as a repeated string field, so a null list and an empty list both come back as an
     * empty list from fromProtobuf.
     */
    var discardCardToDiscardPile_discardedCardUIDs: List<Byte>?=null; internal set //! è la lista delle carte fatte scartare a una pila di scarti

    /**
     * The card list of a new meld. The two maps after it are keyed by the same Byte UIDs and give
     * the color and value a joker among those cards stands for.
     */
    var createNewMeld_newMeldCardsUIDS: List<Byte>?=null; internal set
    var createNewMeld_newMeldCardsColorAssignedIfJoker: Map<Byte, CCardColor>?=null; internal set
    var createNewMeld_newMeldCardsValueAssignedIfJoker: Map<Byte, CCardValue>?=null; internal set
    var createNewMeld_meldDestinationIndex: Int?=null; internal set

    /**
     * Single card UID fields like this are written as decimal strings and parsed back with toByte.
     */
    var freeCardFromMeld_cardUID: Byte?=null;  internal set

    /**
     * Unlike its neighbours this field has a public setter, so code outside the module can also
     * assign it.
     */
    var splitMeldFreeingCard_freedCardUID: Byte?=null
    var takeJokerSplittingMeld_jokerUID: Byte?=null; internal set
    var splitMeldInsertingCard_sourceMeldContainingCardUID: Byte?=null; internal set
    var splitMeldInsertingCard_insertedCardUIDs: List<Byte>?=null; internal set

    /**
     * The target meld is named by the UID of a card it contains, not by an index or meld id.
     */
    var attachCardToMeld_toMeldContainingCardUID: Byte?=null; internal set
    var attachCardToMeld_cardToBeAttacchedUIDs: List<Byte>?=null; internal set
    /**
     * Converted with its own toProtobuf and fromProtobuf pair when the move is serialized.
     */
    var attachCardToMeld_atPosition: AttachCardPosition?=null; internal set
    /**
     * The meld to focus can be named by a card it contains, by an index, or by both; each is
     * serialized on its own.
     */
    var focusScrollViewOnMeld_meldContainingCardUID: Byte?=null; internal set
    var focusScrollViewOnMeld_meldAtIndex: Int?=null; internal set
    /**
     * The joker UID, color and value are three independent nullable fields; each is written and
     * read back on its own presence check.
     */
    var assignValueAndColorToJoker_jokerID: Byte?=null; internal set
    var assignValueAndColorToJoker_color: CCardColor?=null; internal set
    var assignValueAndColorToJoker_value: CCardValue?=null; internal set
    /**
     * Joker value and color for an attach move; they sit beside the other attach fields but are
     * serialized with the enum-like group.
     */
    var attachCardToMeld_valueAssignedToCardIfJoker: CCardValue?=null; internal set
    var attachCardToMeld_colorAssignedToCardIfJoker: CCardColor?=null; internal set

    /**
     * Same shape as the attachCardToMeld group: the target meld is named by a contained card UID,
     * and the cards to attach form a list.
     */
    var attachCardReorderingMeld_toMeldContainingCardUID: Byte?=null; internal set
    var attachCardReorderingMeld_cardToBeAttacchedUIDs: List<Byte>?=null; internal set


    /**
     * Both take-joker-from-meld UIDs and both replace-and-move UIDs are single Bytes, each
     * serialized as a separate string field.
     */
    var takeJokerFromMeld_takingCardUID: Byte?=null;  internal set
    var takeJokerFromMeld_jokerUID: Byte?=null; internal set
    var replaceAndMoveJokerOrPinellaInMeld_replacingCardUID: Byte?=null; internal set
    var replaceAndMoveJokerOrPinellaInMeld_jokerUID: Byte?=null; internal set
    /**
     * The three hand-move groups share one shape: the cards to move, a destination card, a
     * direction flag and a player id string. Only the prefix tells them apart.
     */
    var moveCardInRemotePlayerHand_cardsToBeMoved: List<Byte>?=null; internal set
    var moveCardInRemotePlayerHand_destinationCard: Byte?=null; internal set
    var moveCardInRemotePlayerHand_moveToLeftElseToRight: Boolean?=null; internal set
    var moveCardInRemotePlayerHand_playerID: String?=null; internal set
    var moveCardInHand_cardsToBeMoved: List<Byte>?=null; internal set
    var moveCardInHand_destinationCard: Byte?=null; internal set
    var moveCardInHand_moveToLeftElseToRight: Boolean?=null; internal set
    var moveCardInHand_playerID: String?=null; internal set
    var moveCardToHand_cardsToBeMoved: List<Byte>?=null; internal set
    var moveCardToHand_destinationCard: Byte?=null; internal set
    var moveCardToHand_moveToLeftElseToRight: Boolean?=null; internal set
    var moveCardToHand_playerID: String?=null; internal set
    /**
     * The card being moved inside a meld, the card it goes next to, and a flag choosing the side.
     */
    var moveCardInMeld_cardToBeMoved: Byte?=null; internal set
    var moveCardInMeld_destinationCard: Byte?=null; internal set
    var moveCardInMeld_movePreferablyAfterElseBeforeDestinationCard: Boolean?=null; internal set

    /**
     * Kept as a String, so it is passed to the protobuf setter as it is, with no Byte conversion
     * in either direction.
     */
    var moveMeld_meldToBeMoved: String?=null; internal set //sarebbe un cmeld uuid
    var moveMeld_destinationIndex: Int?=null; internal set

    /**
     * A plain string parameter, copied as it is in both directions.
     */
    var shuffledCardsForNextSmazzataOnline_shuffledCards: String?=null; internal set



     /**
      * Builds a fresh message in one pass: the three always-present values are set first, then
      * each optional field is written only when non-null, so absent fields stay unset and their
      * has-checks return false when fromProtobuf reads them back.
      */
     fun toProtobuf(): PCPlayerMove = PCPlayerMove.newBuilder().apply {
        // Inside apply the builder is the receiver and has its own type, uuid and flag accessors,
        // so these three lines name CPlayerMove explicitly; without the label they would read the
        // builder's values. The prefixed fields below have no builder counterpart, so bare names
        // reach the move.
        setType(this@CPlayerMove.type.toProtobuf())
        setUuid(this@CPlayerMove.uuid)
        setRequiresFocusOnGameViewScrollerBeforeNonLocalHumanPlayerExecution(this@CPlayerMove.requiresFocusOnGameViewScrollerBeforeNonLocalHumanPlayerExecution)

      // Lists are added element by element as decimal strings; for example [3, -5] becomes ["3",
      // "-5"]. An empty list adds nothing and so reads back the same as null.
      takeCardFromStock_takenCardsUIDS?.let  { addAllTakeCardFromStocktakenCardsUIDS(it.map {s->s.toString()}) }
      takeCardFromDiscardPile_takenCardsUIDS?.let  { addAllTakeCardFromDiscardPiletakenCardsUIDS(it.map {s->s.toString()}) }
      attachCardToMeld_cardToBeAttacchedUIDs?.let  { addAllAttachCardToMeldcardToBeAttacchedUIDs(it.map {s->s.toString()}) }
      attachCardReorderingMeld_cardToBeAttacchedUIDs?.let  { addAllAttachCardReorderingMeldcardToBeAttacchedUIDs(it.map {s->s.toString()}) }
      discardCardToDiscardPile_discardedCardUIDs?.let  { addAllDiscardCardToDiscardPilediscardedCardUIDs(it.map {s->s.toString()}) }
      createNewMeld_newMeldCardsUIDS?.let  { addAllCreateNewMeldnewMeldCardsUIDS(it.map {s->s.toString()}) }
      splitMeldInsertingCard_insertedCardUIDs?.let  { addAllSplitMeldInsertingCardinsertedCardUIDs(it.map {s->s.toString()}) }
      moveCardInRemotePlayerHand_cardsToBeMoved?.let { addAllMoveCardInRemotePlayerHandcardsToBeMoved(it.map { s->s.toString() }) }
      moveCardToHand_cardsToBeMoved?.let { addAllMoveCardToHandcardsToBeMoved(it.map { s->s.toString() }) }
      moveCardInHand_cardsToBeMoved?.let { addAllMoveCardInHandcardsToBeMoved(it.map { s->s.toString() }) }

      // Plain scalars go straight to their setters; a null skips the call, which keeps the field
      // unset on the wire.
      takeCardFromStock_panningElseTapping?.let { setTakeCardFromStockpanningElseTapping(it) }
      takeCardFromStock_insertInHandAtIndex?.let { setTakeCardFromStockinsertInHandAtIndex(it) }
      takeCardFromStock_insertBeforeElseAfterInsertInHandAtIndex?.let { setTakeCardFromStockinsertBeforeElseAfterInsertInHandAtIndex(it) }
      createNewMeld_meldDestinationIndex?.let { setCreateNewMeldmeldDestinationIndex(it) }
      moveCardInRemotePlayerHand_moveToLeftElseToRight?.let { setMoveCardInRemotePlayerHandmoveToLeftElseToRight(it) }
      moveCardInRemotePlayerHand_playerID?.let { setMoveCardInRemotePlayerHandplayerID(it) }
      moveCardInHand_moveToLeftElseToRight?.let { setMoveCardInHandmoveToLeftElseToRight(it) }
      moveCardInHand_playerID?.let { setMoveCardInHandplayerID(it) }
      moveCardToHand_moveToLeftElseToRight?.let { setMoveCardToHandmoveToLeftElseToRight(it) }
      moveCardToHand_playerID?.let { setMoveCardToHandplayerID(it) }
      moveCardInMeld_movePreferablyAfterElseBeforeDestinationCard?.let { setMoveCardInMeldmovePreferablyAfterElseBeforeDestinationCard(it) }
      moveMeld_destinationIndex?.let { setMoveMelddestinationIndex(it) }
      focusScrollViewOnMeld_meldAtIndex?.let { setFocusScrollViewOnMeldmeldAtIndex(it) }
      takeSmallStockInHandMove_playerHasDiscarded?.let { setTakeSmallStockInHandMoveplayerHasDiscarded(it) }
      shuffledCardsForNextSmazzataOnline_shuffledCards?.let { setShuffledCardsForNextSmazzataOnlineshuffledCards(it) }

         takeCardFromStock_panningElseTapping?.let { setTakeCardFromStockpanningElseTapping(it) }
         takeCardFromStock_insertInHandAtIndex?.let { setTakeCardFromStockinsertInHandAtIndex(it) }
         takeCardFromStock_insertBeforeElseAfterInsertInHandAtIndex?.let { setTakeCardFromStockinsertBeforeElseAfterInsertInHandAtIndex(it) }
      takeCardFromDiscardPile_insertInHandAtIndex?.let { setTakeCardFromDiscardPileinsertInHandAtIndex(it) }
      takeCardFromDiscardPile_insertBeforeElseAfterInsertInHandAtIndex?.let { setTakeCardFromDiscardPileinsertBeforeElseAfterInsertInHandAtIndex(it)}
      createNewMeldTakingCardFromDiscardPile_meldDestinationIndex?.let { setCreateNewMeldTakingCardFromDiscardPilemeldDestinationIndex(it) }
      // Attach position, joker colors and joker values each go through their own toProtobuf
      // conversion before being stored.
      attachCardToMeld_atPosition?.let { setAttachCardToMeldatPosition(it.toProtobuf()) }
      assignValueAndColorToJoker_color?.let { setAssignValueAndColorToJokercolor(it.toProtobuf()) }
      assignValueAndColorToJoker_value?.let { setAssignValueAndColorToJokervalue(it.toProtobuf()) }
      attachCardToMeld_valueAssignedToCardIfJoker?.let { setAttachCardToMeldvalueAssignedToCardIfJoker(it.toProtobuf()) }
      attachCardToMeld_colorAssignedToCardIfJoker?.let { setAttachCardToMeldcolorAssignedToCardIfJoker(it.toProtobuf()) }

      // Single card UIDs become decimal strings, so a Byte of 12 is stored as "12" and a Byte of
      // -1 as "-1".
      createNewMeldTakingCardFromDiscardPile_takenCardUID?.let { it -> setCreateNewMeldTakingCardFromDiscardPiletakenCardUID(it.toString()) }
      attachCardToMeld_toMeldContainingCardUID?.let { it -> setAttachCardToMeldtoMeldContainingCardUID(it.toString()) }
      attachCardReorderingMeld_toMeldContainingCardUID?.let { it -> setAttachCardReorderingMeldtoMeldContainingCardUID(it.toString()) }
      takeJokerFromMeld_takingCardUID?.let { it -> setTakeJokerFromMeldtakingCardUID(it.toString()) }
      takeJokerFromMeld_jokerUID?.let { it -> setTakeJokerFromMeldjokerUID(it.toString()) }
      replaceAndMoveJokerOrPinellaInMeld_replacingCardUID?.let { it -> setReplaceAndMoveJokerOrPinellaInMeldreplacingCardUID(it.toString()) }
      replaceAndMoveJokerOrPinellaInMeld_jokerUID?.let { it -> setReplaceAndMoveJokerOrPinellaInMeldjokerUID(it.toString()) }
      freeCardFromMeld_cardUID?.let {  it -> setFreeCardFromMeldcardUID(it.toString()) }
      splitMeldFreeingCard_freedCardUID?.let { it -> setSplitMeldFreeingCardfreedCardUID(it.toString()) }
      takeJokerSplittingMeld_jokerUID?.let { it -> setTakeJokerSplittingMeldjokerUID(it.toString()) }
      splitMeldInsertingCard_sourceMeldContainingCardUID?.let {  it -> setSplitMeldInsertingCardsourceMeldContainingCardUID(it.toString()) }
      moveCardInRemotePlayerHand_destinationCard?.let { it -> setMoveCardInRemotePlayerHanddestinationCard(it.toString()) }
      moveCardInHand_destinationCard?.let { it -> setMoveCardInHanddestinationCard(it.toString()) }
      moveCardToHand_destinationCard?.let { it -> setMoveCardToHanddestinationCard(it.toString()) }
      moveCardInMeld_cardToBeMoved?.let { it -> setMoveCardInMeldcardToBeMoved(it.toString()) }
      moveCardInMeld_destinationCard?.let { it -> setMoveCardInMelddestinationCard(it.toString()) }
      moveMeld_meldToBeMoved?.let {  it -> setMoveMeldmeldToBeMoved(it.toString()) }
      assignValueAndColorToJoker_jokerID?.let {  it -> setAssignValueAndColorToJokerjokerID(it.toString()) }
      focusScrollViewOnMeld_meldContainingCardUID?.let { it -> setFocusScrollViewOnMeldmeldContainingCardUID(it.toString()) }
        // Both joker maps are converted key by key, from Byte to decimal string, and value by
        // value, through toProtobuf. Since distinct Bytes give distinct strings, no entry is lost;
        // for example {4: some color} becomes {"4": its protobuf color}.
        createNewMeld_newMeldCardsColorAssignedIfJoker?.let { putAllCreateNewMeldnewMeldCardsColorAssignedIfJoker(it.mapKeys { it.key.toString() }.mapValues { it.value.toProtobuf() } ) }
        createNewMeld_newMeldCardsValueAssignedIfJoker?.let { putAllCreateNewMeldnewMeldCardsValueAssignedIfJoker(it.mapKeys { it.key.toString() }.mapValues { it.value.toProtobuf() } ) }

    }.build()

     /**
      * Returns false for the view and ordering types listed here, such as toggling the discard
      * pile, sorting the south hand, moving cards within a hand, moving a meld and focusing the
      * scroll view; every other type counts as significant.
      */
     fun isSignificativeMove() : Boolean =  when (type)
         {
             toggleDiscardPileIsOpened,
             openDiscardPileIfClosed,
             closeDiscardPileIfOpened,
             sortSouthHandByColor,
             sortSouthHandByValue,
             moveCardInHand,
             moveCardInRemotePlayerHand,
             moveMeld,
             focusScrollViewOnMeld -> false
             else -> true
         }


     /**
      * A type must first pass isSignificativeMove; it is then undoable unless it is one of the
      * four listed. For example moveMeld fails the first check, takeCardFromStock passes it but is
      * listed, and takeJokerFromMeld passes both and returns true.
      */
     fun isUndoableMove() : Boolean = if (!isSignificativeMove()) false else
                                         when (type)
         { takeCardFromStock,
             assignValueAndColorToJoker,
             moveJokersAtTheirRightLocationInMeld,
             takeSmallStockInHand -> false
             else -> true
         }

     /**
      * Independent of the two predicates above: moveMeld is not significant yet still returns true
      * here, while passTurnToNextPlayer, which is significant, returns false.
      */
     fun isSoundEnabledMove() : Boolean =  when (type)
     {
         closeDiscardPileIfOpened,
         focusScrollViewOnMeld,
         assignValueAndColorToJoker,
         passTurnToNextPlayer -> false
         else -> true
     }

     /**
      * A shortcut for a type comparison; it does not check that the joker fields are set.
      */
     val isTakeJokerFromMeldMove: Boolean
         get() = type == takeJokerFromMeld

     /**
      * Gives the same text as toString.
      */
     val debugDescription: String
         get() = toString()
     /**
      * Formats one field as a leading space, the label and the value's own string form. A null
      * gives an empty string, so unset fields vanish from the output. A value of a type not listed
      * prints a marker text in place of its value.
      */
     private fun describeField(label: String, value: Any?): String {
         return when (value) {
             is Byte -> " $label $value"
             is Boolean -> " $label $value"
             is List<*> -> " $label $value"
             is AttachCardPosition -> " $label $value"
             is Int -> " $label $value"
             is CCardValue -> " $label $value"
             is CCardColor -> " $label $value"
             is Map<*, *> -> " $label $value"
             is String -> " $label $value"
             is CMeld -> " $label $value"
             // This branch is what removes every unset field from the description.
             null -> ""
             else -> " $label UNKNOWN TYPE ADD AN IF HERE !!!"
         }
     }


     /**
      * Concatenates the type with each field in a fixed order. Most labels drop the move prefix,
      * so identical labels such as takenCardsUIDS can appear twice and only their position tells
      * the groups apart. The uuid and the focus flag are not printed.
      */
     override fun toString(): String {
         // For a stock take with takenCardsUIDS [3, 7] and insertInHandAtIndex 2 and nothing else
         // set, the result is " - type: " and the type text, then " takenCardsUIDS [3, 7]
         // insertInHandAtIndex 2".
         var s = " - type: $type"

         s += describeField("takenCardsUIDS", takeCardFromStock_takenCardsUIDS)
         s += describeField("panningElseTapping", takeCardFromStock_panningElseTapping)
         s += describeField("insertInHandAtIndex", takeCardFromStock_insertInHandAtIndex)
         s += describeField("insertBeforeElseAfterInsertInHandAtIndex", takeCardFromStock_insertBeforeElseAfterInsertInHandAtIndex)

         s += describeField("takenCardsUIDS", takeCardFromDiscardPile_takenCardsUIDS)
         s += describeField("insertInHandAtIndex", takeCardFromDiscardPile_insertInHandAtIndex)
         s += describeField("insertBeforeElseAfterInsertInHandAtIndex", takeCardFromDiscardPile_insertBeforeElseAfterInsertInHandAtIndex)

         s += describeField("takenCardUID", createNewMeldTakingCardFromDiscardPile_takenCardUID)
         s += describeField("meldDestinationIndex", createNewMeldTakingCardFromDiscardPile_meldDestinationIndex)

         s += describeField("atPosition", attachCardToMeld_atPosition)
         s += describeField("cardToBeAttacchedUIDs", attachCardToMeld_cardToBeAttacchedUIDs)
         s += describeField("toMeldContainingCardUID", attachCardToMeld_toMeldContainingCardUID)
         s += describeField("valueAssignedToCardIfJoker", attachCardToMeld_valueAssignedToCardIfJoker)
         s += describeField("colorAssignedToCardIfJoker", attachCardToMeld_colorAssignedToCardIfJoker)

         s += describeField("cardToBeAttacchedUIDs", attachCardReorderingMeld_cardToBeAttacchedUIDs)
         s += describeField("toMeldContainingCardUID", attachCardReorderingMeld_toMeldContainingCardUID)


         s += describeField("takingCardUID", takeJokerFromMeld_takingCardUID)
         s += describeField("jokerUID", takeJokerFromMeld_jokerUID)

         s += describeField("discardedCardUIDs", discardCardToDiscardPile_discardedCardUIDs)

         s += describeField("newMeldCardsUIDS", createNewMeld_newMeldCardsUIDS)
         s += describeField("newMeldCardsColorAssignedIfJoker", createNewMeld_newMeldCardsColorAssignedIfJoker)
         s += describeField("newMeldCardsValueAssignedIfJoker", createNewMeld_newMeldCardsValueAssignedIfJoker)
         s += describeField("meldDestinationIndex", createNewMeld_meldDestinationIndex)

         // This label keeps its move prefix, unlike the labels around it.
         s += describeField("freeCardFromMeld_cardUID", freeCardFromMeld_cardUID)
         s += describeField("freedCardUID", splitMeldFreeingCard_freedCardUID)
         s += describeField("jokerUID", takeJokerSplittingMeld_jokerUID)
         s += describeField("insertedCardUIDs", splitMeldInsertingCard_insertedCardUIDs)
         s += describeField("sourceMeldContainingCardUID", splitMeldInsertingCard_sourceMeldContainingCardUID)

         // These three hand-move groups print the same four labels each, so output order is the
         // only way to tell which group a value came from.
         s += describeField("cardsToBeMoved", moveCardInRemotePlayerHand_cardsToBeMoved)
         s += describeField("destinationCard", moveCardInRemotePlayerHand_destinationCard)
         s += describeField("moveToLeftElseToRight", moveCardInRemotePlayerHand_moveToLeftElseToRight)
         s += describeField("playerID", moveCardInRemotePlayerHand_playerID)

         s += describeField("cardsToBeMoved", moveCardInHand_cardsToBeMoved)
         s += describeField("destinationCard", moveCardInHand_destinationCard)
         s += describeField("moveToLeftElseToRight", moveCardInHand_moveToLeftElseToRight)
         s += describeField("playerID", moveCardInHand_playerID)

         s += describeField("cardsToBeMoved", moveCardToHand_cardsToBeMoved)
         s += describeField("destinationCard", moveCardToHand_destinationCard)
         s += describeField("moveToLeftElseToRight", moveCardToHand_moveToLeftElseToRight)
         s += describeField("playerID", moveCardToHand_playerID)

         s += describeField("cardToBeMoved", moveCardInMeld_cardToBeMoved)
         s += describeField("destinationCard", moveCardInMeld_destinationCard)
         s += describeField("movePreferablyAfterElseBeforeDestinationCard", moveCardInMeld_movePreferablyAfterElseBeforeDestinationCard)

         s += describeField("meldToBeMoved", moveMeld_meldToBeMoved)
         s += describeField("destinationIndex", moveMeld_destinationIndex)

         s += describeField("jokerID", assignValueAndColorToJoker_jokerID)
         s += describeField("color", assignValueAndColorToJoker_color)
         s += describeField("value", assignValueAndColorToJoker_value)
         // Only the card UID of the focus move is printed here; the meld index is left out of the
         // text.
         s += describeField("meldContainingCardUID", focusScrollViewOnMeld_meldContainingCardUID)
         s += describeField("playerHasDiscarded", takeSmallStockInHandMove_playerHasDiscarded)
         s += describeField("shuffledCardsForNextSmazzataOnline", shuffledCardsForNextSmazzataOnline_shuffledCards)

         return s
     }



    /**
     * Holds the reverse conversion, so callers can rebuild a move from a message without first
     * creating an instance.
     */
    companion object
    {
        // Builds the move from the message's type and focus flag, then fills every other field
        // inside apply, where the new move is the receiver and input still names the message.
        fun fromProtobuf(input: PCPlayerMove): CPlayerMove =
            CPlayerMove(
                type = CPlayerMoveType.fromProtobuf(input.getType()),
                 requiresFocusOnGameViewScrollerBeforeNonLocalHumanPlayerExecution = input.getRequiresFocusOnGameViewScrollerBeforeNonLocalHumanPlayerExecution()
             ).apply {
                // Replaces the random uuid drawn by the constructor, so a move read back keeps the
                // identity it was saved with.
                uuid = input.getUuid()

                // Repeated fields always read back as lists, empty when the message has none, so
                // after this step these list fields are never null. Each string is parsed with
                // toByte; a value outside -128..127 or a non-number throws NumberFormatException.
                takeCardFromStock_takenCardsUIDS = input.getTakeCardFromStocktakenCardsUIDSList().map { it.toByte() }
                takeCardFromDiscardPile_takenCardsUIDS = input.getTakeCardFromDiscardPiletakenCardsUIDSList().map { it.toByte() }
                attachCardToMeld_cardToBeAttacchedUIDs = input.getAttachCardToMeldcardToBeAttacchedUIDsList().map { it.toByte() }
                attachCardReorderingMeld_cardToBeAttacchedUIDs = input.getAttachCardReorderingMeldcardToBeAttacchedUIDsList().map { it.toByte() }
                discardCardToDiscardPile_discardedCardUIDs = input.getDiscardCardToDiscardPilediscardedCardUIDsList().map { it.toByte() }
                createNewMeld_newMeldCardsUIDS = input.getCreateNewMeldnewMeldCardsUIDSList().map { it.toByte() }
                 splitMeldInsertingCard_insertedCardUIDs = input.getSplitMeldInsertingCardinsertedCardUIDsList().map { it.toByte() }
                 moveCardInRemotePlayerHand_cardsToBeMoved = input.getMoveCardInRemotePlayerHandcardsToBeMovedList().map { it.toByte() }
                 moveCardInHand_cardsToBeMoved = input.getMoveCardInHandcardsToBeMovedList().map { it.toByte() }
                 moveCardToHand_cardsToBeMoved = input.getMoveCardToHandcardsToBeMovedList().map { it.toByte() }

                // Each scalar is read only when its has-check reports it was set, and is null
                // otherwise, matching the null-skipping writes in toProtobuf.
                takeCardFromStock_panningElseTapping = if (input.hasTakeCardFromStockpanningElseTapping()) input.getTakeCardFromStockpanningElseTapping() else null
                takeCardFromStock_insertInHandAtIndex = if (input.hasTakeCardFromStockinsertInHandAtIndex()) input.getTakeCardFromStockinsertInHandAtIndex() else null
                takeCardFromStock_insertBeforeElseAfterInsertInHandAtIndex = if (input.hasTakeCardFromStockinsertBeforeElseAfterInsertInHandAtIndex()) input.getTakeCardFromStockinsertBeforeElseAfterInsertInHandAtIndex() else null
                createNewMeld_meldDestinationIndex = if (input.hasCreateNewMeldmeldDestinationIndex()) input.getCreateNewMeldmeldDestinationIndex() else null
                moveCardInRemotePlayerHand_moveToLeftElseToRight = if (input.hasMoveCardInRemotePlayerHandmoveToLeftElseToRight()) input.getMoveCardInRemotePlayerHandmoveToLeftElseToRight() else null
                moveCardInRemotePlayerHand_playerID = if (input.hasMoveCardInRemotePlayerHandplayerID()) input.getMoveCardInRemotePlayerHandplayerID() else null
                moveCardInHand_moveToLeftElseToRight = if (input.hasMoveCardInHandmoveToLeftElseToRight()) input.getMoveCardInHandmoveToLeftElseToRight() else null
                moveCardInHand_playerID = if (input.hasMoveCardInHandplayerID()) input.getMoveCardInHandplayerID() else null
                moveCardToHand_moveToLeftElseToRight = if (input.hasMoveCardToHandmoveToLeftElseToRight()) input.getMoveCardToHandmoveToLeftElseToRight() else null
                moveCardToHand_playerID = if (input.hasMoveCardToHandplayerID()) input.getMoveCardToHandplayerID() else null
                moveCardInMeld_movePreferablyAfterElseBeforeDestinationCard = if (input.hasMoveCardInMeldmovePreferablyAfterElseBeforeDestinationCard()) input.getMoveCardInMeldmovePreferablyAfterElseBeforeDestinationCard() else null
                moveMeld_destinationIndex = if (input.hasMoveMelddestinationIndex()) input.getMoveMelddestinationIndex() else null
                focusScrollViewOnMeld_meldAtIndex = if (input.hasFocusScrollViewOnMeldmeldAtIndex()) input.getFocusScrollViewOnMeldmeldAtIndex() else null
                takeSmallStockInHandMove_playerHasDiscarded = if (input.hasTakeSmallStockInHandMoveplayerHasDiscarded()) input.getTakeSmallStockInHandMoveplayerHasDiscarded() else null
                shuffledCardsForNextSmazzataOnline_shuffledCards = if (input.hasShuffledCardsForNextSmazzataOnlineshuffledCards()) input.getShuffledCardsForNextSmazzataOnlineshuffledCards() else null

                 takeCardFromStock_panningElseTapping = if (input.hasTakeCardFromStockpanningElseTapping()) input.getTakeCardFromStockpanningElseTapping() else null
                 takeCardFromStock_insertInHandAtIndex = if (input.hasTakeCardFromStockinsertInHandAtIndex()) input.getTakeCardFromStockinsertInHandAtIndex() else null
                 takeCardFromStock_insertBeforeElseAfterInsertInHandAtIndex = if (input.hasTakeCardFromStockinsertBeforeElseAfterInsertInHandAtIndex()) input.getTakeCardFromStockinsertBeforeElseAfterInsertInHandAtIndex() else null
                 takeCardFromDiscardPile_insertInHandAtIndex = if (input.hasTakeCardFromDiscardPileinsertInHandAtIndex()) input.getTakeCardFromDiscardPileinsertInHandAtIndex() else null
                takeCardFromDiscardPile_insertBeforeElseAfterInsertInHandAtIndex = if (input.hasTakeCardFromDiscardPileinsertBeforeElseAfterInsertInHandAtIndex()) input.getTakeCardFromDiscardPileinsertBeforeElseAfterInsertInHandAtIndex() else null
                createNewMeldTakingCardFromDiscardPile_meldDestinationIndex = if (input.hasCreateNewMeldTakingCardFromDiscardPilemeldDestinationIndex()) input.getCreateNewMeldTakingCardFromDiscardPilemeldDestinationIndex() else null
                 // Enum-like values go back through the matching fromProtobuf of their own type,
                 // guarded by the same presence check.
                 attachCardToMeld_atPosition = if (input.hasAttachCardToMeldatPosition()) AttachCardPosition.fromProtobuf(input.getAttachCardToMeldatPosition()) else null
                 assignValueAndColorToJoker_color = if (input.hasAssignValueAndColorToJokercolor()) CCardColor.fromProtobuf(input.getAssignValueAndColorToJokercolor()) else null
                 assignValueAndColorToJoker_value = if (input.hasAssignValueAndColorToJokervalue()) CCardValue.fromProtobuf(input.getAssignValueAndColorToJokervalue()) else null
                 attachCardToMeld_valueAssignedToCardIfJoker = if (input.hasAttachCardToMeldvalueAssignedToCardIfJoker()) CCardValue.fromProtobuf(input.getAttachCardToMeldvalueAssignedToCardIfJoker()) else null
                 attachCardToMeld_colorAssignedToCardIfJoker= if (input.hasAttachCardToMeldcolorAssignedToCardIfJoker()) CCardColor.fromProtobuf(input.getAttachCardToMeldcolorAssignedToCardIfJoker()) else null
                 // Single UIDs are parsed from their decimal strings, so "12" gives the Byte 12
                 // and "-1" gives -1; a malformed string makes toByte throw.
                 createNewMeldTakingCardFromDiscardPile_takenCardUID = if (input.hasCreateNewMeldTakingCardFromDiscardPiletakenCardUID()) input.getCreateNewMeldTakingCardFromDiscardPiletakenCardUID().toByte() else null
                 attachCardToMeld_toMeldContainingCardUID = if (input.hasAttachCardToMeldtoMeldContainingCardUID()) input.getAttachCardToMeldtoMeldContainingCardUID().toByte() else null
                 attachCardReorderingMeld_toMeldContainingCardUID = if (input.hasAttachCardReorderingMeldtoMeldContainingCardUID()) input.getAttachCardReorderingMeldtoMeldContainingCardUID().toByte() else null
                 takeJokerFromMeld_takingCardUID = if (input.hasTakeJokerFromMeldtakingCardUID()) input.getTakeJokerFromMeldtakingCardUID().toByte() else null
                 takeJokerFromMeld_jokerUID = if (input.hasTakeJokerFromMeldjokerUID()) input.getTakeJokerFromMeldjokerUID().toByte() else null
                 replaceAndMoveJokerOrPinellaInMeld_replacingCardUID = if (input.hasReplaceAndMoveJokerOrPinellaInMeldreplacingCardUID()) input.getReplaceAndMoveJokerOrPinellaInMeldreplacingCardUID().toByte() else null
                 replaceAndMoveJokerOrPinellaInMeld_jokerUID = if (input.hasReplaceAndMoveJokerOrPinellaInMeldjokerUID()) input.getReplaceAndMoveJokerOrPinellaInMeldjokerUID().toByte() else null
                 freeCardFromMeld_cardUID = if (input.hasFreeCardFromMeldcardUID()) input.getFreeCardFromMeldcardUID().toByte() else null
                 splitMeldFreeingCard_freedCardUID = if (input.hasSplitMeldFreeingCardfreedCardUID()) input.getSplitMeldFreeingCardfreedCardUID().toByte() else null
                 takeJokerSplittingMeld_jokerUID = if (input.hasTakeJokerSplittingMeldjokerUID()) input.getTakeJokerSplittingMeldjokerUID().toByte() else null
                 splitMeldInsertingCard_sourceMeldContainingCardUID = if (input.hasSplitMeldInsertingCardsourceMeldContainingCardUID()) input.getSplitMeldInsertingCardsourceMeldContainingCardUID().toByte() else null
                 moveCardInRemotePlayerHand_destinationCard = if (input.hasMoveCardInRemotePlayerHanddestinationCard()) input.getMoveCardInRemotePlayerHanddestinationCard().toByte() else null
                 moveCardInHand_destinationCard = if (input.hasMoveCardInHanddestinationCard()) input.getMoveCardInHanddestinationCard().toByte() else null
                 moveCardToHand_destinationCard = if (input.hasMoveCardToHanddestinationCard()) input.getMoveCardToHanddestinationCard().toByte() else null
                 moveCardInMeld_cardToBeMoved = if (input.hasMoveCardInMeldcardToBeMoved()) input.getMoveCardInMeldcardToBeMoved().toByte() else null
                 moveCardInMeld_destinationCard = if (input.hasMoveCardInMelddestinationCard()) input.getMoveCardInMelddestinationCard().toByte() else null
                 // The meld id is a String on both sides, so it is copied with no conversion.
                 moveMeld_meldToBeMoved = if (input.hasMoveMeldmeldToBeMoved()) input.getMoveMeldmeldToBeMoved() else null
                 assignValueAndColorToJoker_jokerID = if (input.hasAssignValueAndColorToJokerjokerID()) input.getAssignValueAndColorToJokerjokerID().toByte() else null
                // Written as an if without else; when the field is absent the property keeps the
                // null it was constructed with, which matches the else-null form used above.
                if (input.hasFocusScrollViewOnMeldmeldContainingCardUID()) { focusScrollViewOnMeld_meldContainingCardUID = input.getFocusScrollViewOnMeldmeldContainingCardUID().toByte() }

                    // Map fields always read back as maps, empty when the message has none. Values
                    // are converted first and keys are parsed into Bytes after, so {"4": some
                    // protobuf color} becomes {4: the matching CCardColor}.
                    createNewMeld_newMeldCardsColorAssignedIfJoker = input.getCreateNewMeldnewMeldCardsColorAssignedIfJokerMap().mapValues { ( _,pcol)-> CCardColor.fromProtobuf(pcol) }.mapKeys { it.key.toByte() }.toMutableMap()
                    createNewMeld_newMeldCardsValueAssignedIfJoker = input.getCreateNewMeldnewMeldCardsValueAssignedIfJokerMap().mapValues { (_,pval)-> CCardValue.fromProtobuf(pval) }.mapKeys { it.key.toByte() }.toMutableMap()

             }


     }



}
