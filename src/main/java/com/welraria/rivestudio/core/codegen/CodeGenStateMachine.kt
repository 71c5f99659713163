/*
 * Describes a state machine for code generation by its names, inputs and events.
 */
package com.welraria.rivestudio.core.codegen

data class CodeGenStateMachine(
    val originalName: String,
    val identifier: String,
    val inputs: List<CodeGenInput>,
    val events: List<CodeGenEvent>,
)
