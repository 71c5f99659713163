/*
 * Mirrors the core JsonValue tree as MotionJsonValue. MiniMotionJsonParser parses with
 * MiniJsonParser and then copies the result node by node into the motion types. The motion code
 * therefore gets the same parsing rules and IllegalArgumentException messages as the core parser.
 */
package com.welraria.rivestudio.core.motion

import com.welraria.rivestudio.core.graph.JsonValue
import com.welraria.rivestudio.core.graph.MiniJsonParser

/** A parsed joyous-motion JSON value. */
internal sealed class MotionJsonValue {
    data class Obj(val value: Map<String, MotionJsonValue>) : MotionJsonValue()
    data class Arr(val value: List<MotionJsonValue>) : MotionJsonValue()
    data class Str(val value: String) : MotionJsonValue()
    data class Num(val value: Double) : MotionJsonValue()
    data class Bool(val value: Boolean) : MotionJsonValue()
    data object Null : MotionJsonValue()
}

/**
 * Parses joyous-motion JSON with the core JSON parser; malformed input throws with a message.
 */
internal class MiniMotionJsonParser(private val text: String) {
    fun parseObject(): Map<String, MotionJsonValue> =
        MiniJsonParser(text).parseObject().mapValues { it.value.toMotion() }

    /**
     * Recursive copy. mapValues builds a linked map, so object keys keep their order from the
     * source text.
     */
    private fun JsonValue.toMotion(): MotionJsonValue = when (this) {
        is JsonValue.Obj -> MotionJsonValue.Obj(value.mapValues { it.value.toMotion() })
        is JsonValue.Arr -> MotionJsonValue.Arr(value.map { it.toMotion() })
        is JsonValue.Str -> MotionJsonValue.Str(value)
        is JsonValue.Num -> MotionJsonValue.Num(value)
        is JsonValue.Bool -> MotionJsonValue.Bool(value)
        // Null is a singleton object, so it is matched by value rather than with is.
        JsonValue.Null -> MotionJsonValue.Null
    }
}
