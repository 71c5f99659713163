/*
 * Holds a named event, its type, and string properties that default to an empty map.
 */
package com.welraria.rivestudio.core.model

data class RiveEvent(
    val name: String,
    val type: RiveEventType,
    val properties: Map<String, String> = emptyMap()
)
