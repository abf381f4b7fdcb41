/*
 * Checks that a CPlayerMove loses no data when turned into protobuf bytes and back. For each
 * CPlayerMoveType the test uses reflection to give every field a value based on its position. It
 * then encodes the move, parses the bytes with PCPlayerMove.parseFrom, rebuilds the move with
 * fromProtobuf and compares every field.
 */
package com.telvezo.android.cards.gameengine.gamemodel

import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMove
import com.telvezo.android.cards.gameengine.gamemodel.moves.CPlayerMoveType
import com.telvezo.android.cards.gameengine.rummiesautomaengine.movesgenerationengine.moves.AttachCardPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import java.lang.reflect.Modifier

class CPlayerMoveProtobufTest {

    /** Every field of a move of each type, each with its own value, comes back from its protobuf bytes. */
    @Test
    fun everyFieldOfEveryMoveTypeSurvivesTheRoundTrip() {
        // Only non-static, non-final fields are filled and compared; type and the focus flag come
        // from the constructor and are asserted on their own.
        val fields = CPlayerMove::class.java.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }
        fields.forEach { it.isAccessible = true }
        for (type in CPlayerMoveType.values()) {
            val move = CPlayerMove(type, true)
            // i starts at 1 and differs for each field, so two fields swapped in the encoding fail
            // the comparison; the third field, for instance, gets Byte -3, Integer 3, "s3" or
            // false.
            fields.forEachIndexed { index, field ->
                val i = index + 1
                // The value is chosen by the field's declared type; a field of any unlisted type
                // fails the test, so a new field type needs its own branch here.
                field.set(move, when (field.type) {
                    List::class.java -> listOf(i.toByte(), (-i).toByte())
                    java.lang.Byte::class.java -> (-i).toByte()
                    java.lang.Boolean::class.java -> i % 2 == 0
                    java.lang.Integer::class.java -> i
                    String::class.java -> "s$i"
                    // Maps are told apart by name: a name containing "Color" gets a color value,
                    // any other a card value, both keyed by byte i; the i % 5 and i % 14 indexes
                    // require those enums to have that many entries.
                    Map::class.java -> if ("Color" in field.name) mapOf(i.toByte() to CCardColor.values()[i % 5]) else mapOf(i.toByte() to CCardValue.values()[i % 14])
                    AttachCardPosition::class.java -> AttachCardPosition.values()[i % 2]
                    CCardColor::class.java -> CCardColor.values()[i % 5]
                    CCardValue::class.java -> CCardValue.values()[i % 14]
                    else -> fail("no value for ${field.name}")
                })
            }
            val back = CPlayerMove.fromProtobuf(PCPlayerMove.parseFrom(move.toProtobuf().toByteArray()))
            assertEquals(type, back.type)
            assertEquals(true, back.requiresFocusOnGameViewScrollerBeforeNonLocalHumanPlayerExecution)
            // The message names the move type and the field that differed.
            fields.forEach { assertEquals("$type ${it.name}", it.get(move), it.get(back)) }
        }
    }
}
