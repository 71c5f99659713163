/*
 * Pairs an event's original name with its identifier.
 */
package com.welraria.rivestudio.core.codegen

data class CodeGenEvent(
    val originalName: String,
    val identifier: String,
)
