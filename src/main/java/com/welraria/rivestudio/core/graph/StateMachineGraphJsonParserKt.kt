package com.welraria.rivestudio.core.graph

/**
 * A value of the wrong JSON type reads as null, the same as an absent key.
 */
internal fun Map<String, JsonValue>.string(key: String): String? = (this[key] as? JsonValue.Str)?.value

internal fun Map<String, JsonValue>.boolean(key: String): Boolean? = (this[key] as? JsonValue.Bool)?.value

internal fun Map<String, JsonValue>.int(key: String): Int? = (this[key] as? JsonValue.Num)?.value?.toInt()

internal fun Map<String, JsonValue>.float(key: String): Float? = (this[key] as? JsonValue.Num)?.value?.toFloat()

internal fun Map<String, JsonValue>.value(key: String): JsonValue? = this[key]

/**
 * Absent or non-array values give an empty list.
 */
internal fun Map<String, JsonValue>.array(key: String): List<JsonValue> =
    (this[key] as? JsonValue.Arr)?.value ?: emptyList()

internal fun JsonValue.asObject(): Map<String, JsonValue>? = (this as? JsonValue.Obj)?.value
