/*
 * Describes one artboard for code generation, with its animations, state machines and optional
 * view model.
 */
package com.welraria.rivestudio.core.codegen

data class CodeGenArtboard(
    val originalName: String,
    val identifier: String,
    val animations: List<CodeGenAnimation>,
    val stateMachines: List<CodeGenStateMachine>,
    val viewModel: CodeGenViewModel?,
)
