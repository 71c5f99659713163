/*
 * Holds one check's identifier, status text and message as plain strings.
 */
package com.welraria.rivestudio.core.tool

internal data class FlutterCliCheck(
    val id: String,
    val status: String,
    val message: String
)
