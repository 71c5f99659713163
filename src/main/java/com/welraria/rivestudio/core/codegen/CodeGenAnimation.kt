/*
 * Holds an animation's original name alongside an identifier string, both kept exactly as given.
 */
package com.welraria.rivestudio.core.codegen

data class CodeGenAnimation(
    val originalName: String,
    val identifier: String,
)
