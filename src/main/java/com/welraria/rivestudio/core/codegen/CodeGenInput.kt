/*
 * Wraps a StateMachineInput with its original name, identifier and input type.
 */
package com.welraria.rivestudio.core.codegen

import com.welraria.rivestudio.core.model.StateMachineInput

data class CodeGenInput(
    val originalName: String,
    val identifier: String,
    val type: CodeGenInputType,
    val source: StateMachineInput,
)
