/*
 * Models a parsed JSON tree as a closed set of value kinds, so a when over it must cover every
 * case; only scalars have display text.
 */
package com.welraria.rivestudio.core.graph

sealed class JsonValue {
    data class Obj(val value: Map<String, JsonValue>) : JsonValue()
    data class Arr(val value: List<JsonValue>)         : JsonValue()
    data class Str(val value: String)                  : JsonValue()
    /**
     * Every number is held as a Double; asDisplayString prints whole values through toLong, so 3.0
     * shows as "3" while 2.5 stays "2.5".
     */
    data class Num(val value: Double)                  : JsonValue()
    data class Bool(val value: Boolean)                : JsonValue()
    data object Null                                   : JsonValue()

    /** Scalar values as display text; null, objects and arrays give an empty string. */
    fun asDisplayString(): String = when (this) {
        is Str  -> value
        is Num  -> if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
        is Bool -> value.toString()
        Null    -> ""
        is Obj  -> ""
        is Arr  -> ""
    }
}
